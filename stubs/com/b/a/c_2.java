// Stand-in for the file chooser library used by FontPickerSheet: only the members it calls.
// A plain AlertDialog lists the current folder (folders first, ".." to go up); tapping a folder
// opens it, tapping a file hands its absolute path to the listener.
package com.b.a;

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

public class c_2 {

	/** Receives the absolute path of the picked file. */
	public interface c {
		void a(String path);
	}

	/** Builder. */
	public static class a_2 {
		private Activity activity;
		private String startPath;
		private String type;

		public a_2 a(Activity activity) { this.activity = activity; return this; }
		public a_2 a(FragmentManager fragmentManager) { return this; }
		public a_2 a(boolean flag) { return this; }
		public a_2 b(boolean flag) { return this; }
		public a_2 a(String startPath) { this.startPath = startPath; return this; }
		public a_2 b(String type) { this.type = type; return this; }
		public c_2 a() { return new c_2(this); }
	}

	private final Activity activity;
	private final String startPath;
	private final boolean filesPickable;
	private c listener;

	private c_2(a_2 builder) {
		activity = builder.activity;
		startPath = builder.startPath;
		filesPickable = builder.type == null || "file".equals(builder.type);
	}

	/** Sets the listener that gets the picked file's path. */
	public void a(c listener) {
		this.listener = listener;
	}

	/** Shows the chooser at the start folder. */
	public void a() {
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
							listener.a(picked.getAbsolutePath());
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
