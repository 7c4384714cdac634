package com.pridelia.chs;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host lists an asset folder's nested files with their sub-path ("data/boot.js") and no
 * folder entry; Android lists the folder ("data"). This makes the host list as Android does.
 */
@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        LinkedHashSet<String> firstParts = new LinkedHashSet<String>();
        for (String name : names) {
            firstParts.add(name.split("/")[0]);
        }
        return firstParts.toArray(new String[0]);
    }
}
