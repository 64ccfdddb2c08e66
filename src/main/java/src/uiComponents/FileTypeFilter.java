package src.uiComponents;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files whose names end in one extension, ignoring case.
 */
public class FileTypeFilter extends FileFilter {
	
	private String extension;
	private String description;
	
	public FileTypeFilter(String extension, String description) {
		this.extension = extension.toLowerCase();
		this.description = description;
	}
	
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}
	
	public String getDescription() {
		return description;
	}
	
}
