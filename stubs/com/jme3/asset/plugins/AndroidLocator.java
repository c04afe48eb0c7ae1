package com.jme3.asset.plugins;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetKey;
import com.jme3.asset.AssetLocator;
import com.jme3.asset.AssetManager;
import com.jme3.system.android.JmeAndroidSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * STAND-IN for jme3-android's AndroidLocator (not served here): finds assets in the app's
 * assets folder (android AssetManager of the context JmeAndroidSystem keeps), under the root
 * path it is registered with.
 */
public class AndroidLocator implements AssetLocator {
    private String rootPath = "";

    @Override
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath == null || rootPath.length() == 0 || rootPath.equals("/") ? "" : (rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    @Override
    public AssetInfo locate(AssetManager manager, AssetKey key) {
        final android.content.res.AssetManager assets = JmeAndroidSystem.getContext() == null ? null : JmeAndroidSystem.getContext().getAssets();
        if (assets == null) {
            return null;
        }
        final String path = rootPath + key.getName();
        try {
            assets.open(path).close();
        } catch (IOException e) {
            return null;
        }
        return new AssetInfo(manager, key) {
            @Override
            public InputStream openStream() {
                try {
                    return assets.open(path);
                } catch (IOException e) {
                    throw new com.jme3.asset.AssetLoadException("Failed to open asset " + path, e);
                }
            }
        };
    }
}
