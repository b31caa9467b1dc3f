/*
 * Shallow copy of field values by reflection between objects that may be of different classes,
 * matching fields by name.
 */
package com.jaltelor.leddisplay.util;

import java.lang.reflect.Field;
import java.util.List;

public class FieldCopier {
    
	/**
	 * Copies every field with a matching name, with no exclusions.
	 */
	public static <T,K> T copyFields(T target,K source) throws Exception{
    	return copyFields(target,source,null);
	}
	
	// Copies the values of same-named declared fields from source into target, skipping the excluded names
	public static <T,K> T copyFields(T target,K source,List<String> excludedFields) throws Exception{
		// Only fields declared directly on the target's runtime class are visited, not inherited
		// ones, and the source field is likewise looked up only on the source's own class.
		for (Field targetField : target.getClass().getDeclaredFields()) {  
			try {
				if(excludedFields==null || !excludedFields.contains(targetField.getName())){
					Field sourceField = source.getClass().getDeclaredField(targetField.getName());
					if(sourceField != null){
						sourceField.setAccessible(true);
						targetField.setAccessible(true);
						// References are copied as they are, so target and source end up sharing
						// any mutable field values.
						targetField.set(target, sourceField.get(source));
					}
				}    			
			} catch (Exception e) {
			}
		}
		return target;
	}
}
