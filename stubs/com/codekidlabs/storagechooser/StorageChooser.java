// Stand-in for the Storage Chooser library used by FontPickerSheet: only the members it calls.
// A plain AlertDialog lists the current folder (folders first, ".." to go up); tapping a folder
// opens it, tapping a file hands its absolute path to the listener.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageChooser {

	public static final String FILE_PICKER = "file";

	/** Receives the absolute path of the picked file. */
	public interface OnSelectListener {
		void onSelect(String path);
	}

	public static class Builder {
		private Activity activity;
		private String startPath;
		private String type;

		public Builder withActivity(Activity activity) { this.activity = activity; return this; }
		/**
		 * The fragment manager and memory-bar arguments are ignored here, unlike the library,
		 * which hosts its chooser dialog through the fragment manager and shows a storage usage
		 * bar when asked.
		 */
		public Builder withFragmentManager(FragmentManager fragmentManager) { return this; }
		public Builder withMemoryBar(boolean memoryBar) { return this; }
		public Builder allowCustomPath(boolean customPath) { return this; }
		public Builder withPredefinedPath(String startPath) { this.startPath = startPath; return this; }
		public Builder setType(String type) { this.type = type; return this; }
		public StorageChooser build() { return new StorageChooser(this); }
	}

	private final Activity activity;
	private final String startPath;
	private final boolean filesPickable;
	private OnSelectListener listener;

	private StorageChooser(Builder builder) {
		activity = builder.activity;
		startPath = builder.startPath;
		filesPickable = builder.type == null || FILE_PICKER.equals(builder.type);
	}

	/** Sets the listener that gets the picked file's path. */
	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	/** Shows the chooser at the start folder. */
	public void show() {
		File start = startPath == null ? null : new File(startPath);
		if (start != null && start.isFile()) {
			start = start.getParentFile();
		}
		if (start == null || !start.isDirectory()) {
			start = Environment.getExternalStorageDirectory();
		}
		show(start);
	}

	private void show(final File dir) {
		final List<File> entries = list(dir);
		final File parent = dir.getParentFile();
		final List<String> labels = new ArrayList<String>();
		if (parent != null) {
			labels.add("..");
		}
		for (File f : entries) {
			labels.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		final int offset = parent != null ? 1 : 0;
		new AlertDialog.Builder(activity)
				.setTitle(dir.getAbsolutePath())
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which < offset) {
							show(parent);
							return;
						}
						File picked = entries.get(which - offset);
						if (picked.isDirectory()) {
							show(picked);
						} else if (listener != null) {
							listener.onSelect(picked.getAbsolutePath());
						}
					}
				})
				.show();
	}

	private List<File> list(File dir) {
		File[] files = dir.listFiles();
		List<File> result = new ArrayList<File>();
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory() || filesPickable) {
				result.add(f);
			}
		}
		Collections.sort(result, new Comparator<File>() {
			@Override
			public int compare(File x, File y) {
				if (x.isDirectory() != y.isDirectory()) {
					return x.isDirectory() ? -1 : 1;
				}
				return x.getName().compareToIgnoreCase(y.getName());
			}
		});
		return result;
	}
}
