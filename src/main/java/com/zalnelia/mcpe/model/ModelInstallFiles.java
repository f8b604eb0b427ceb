package com.zalnelia.mcpe.model;

/**
 * A downloaded file in the ZalneLia folder, with its size in MB.
 */
public class ModelInstallFiles {

    private String name;
    private double size;
    private String path;

    /**
     * Nothing is converted here: the caller passes size already in MB and path as it is.
     */
    public ModelInstallFiles(String name, double size, String path) {
        this.name = name;
        this.size = size;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public double getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }
}
