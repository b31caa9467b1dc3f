package com.jaltelor.leddisplay.util;

import java.lang.reflect.Field;
import java.util.List;

public class FieldCopier {
    
	public static <T,K> T copyFields(T t1,K t2) throws Exception{
    	return copyFields(t1,t2,null);
	}
	
	// Copies the values of same-named declared fields from t2 into t1, skipping the excluded names
	public static <T,K> T copyFields(T t1,K t2,List<String> pExceptFields) throws Exception{
		for (Field f1 : t1.getClass().getDeclaredFields()) {  
			try {
				if(pExceptFields==null || !pExceptFields.contains(f1.getName())){
					Field f2 = t2.getClass().getDeclaredField(f1.getName());
					if(f2 != null){
						f2.setAccessible(true);
						f1.setAccessible(true);
						f1.set(t1, f2.get(t2));
					}
				}    			
			} catch (Exception e) {
			}
		}
		return t1;
	}
}
