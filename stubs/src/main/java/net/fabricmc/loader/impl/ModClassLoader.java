// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's game class loader: the game's and the mods' classes are read from
 * the class path and passed through the Mixin transformer before they are defined. The JDK, the
 * libraries and this loader's own package stay with the parent.
 */
final class ModClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.",
        "com.google.", "org.slf4j.", "org.lwjgl.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
        "org.apache.maven.", "net.fabricmc."
    };

    static {
        registerAsParallelCapable();
    }

    IMixinTransformer transformer;

    ModClassLoader(ClassLoader parent) {
        super("mods", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = classBytes(name);
                if (bytes == null) throw new ClassNotFoundException(name);
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /**
     * The untransformed bytes of a class, or null when the class path has none.
     */
    byte[] classBytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
