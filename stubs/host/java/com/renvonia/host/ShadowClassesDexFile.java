// Robolectric host shadow for dalvik.system.DexFile. On a device, Utils.getClassnamesFromPackage
// reads the app's dex; under Robolectric the package code path is the resource package and no dex
// opens. This lists the classes compiled into the app's classes folder (the dexfile.classes
// property that the build sets) as a device's dex would list them, for the app's base package
// only: a split (config) package holds no classes.
package com.renvonia.host;

import dalvik.system.DexFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

@Implements(DexFile.class)
public class ShadowClassesDexFile extends ShadowDexFile {

    private String fileName;

    @Implementation
    protected void __constructor__(String fileName) {
        this.fileName = fileName;
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        if (!fileName.equals(RuntimeEnvironment.getApplication().getPackageCodePath())) {
            return Collections.emptyEnumeration();
        }
        Path root = Paths.get(System.getProperty("dexfile.classes"));
        try (Stream<Path> files = Files.walk(root)) {
            List<String> names = files
                    .map(file -> root.relativize(file).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                    .collect(Collectors.toList());
            return Collections.enumeration(names);
        }
    }

    @Implementation
    protected void close() {
    }
}
