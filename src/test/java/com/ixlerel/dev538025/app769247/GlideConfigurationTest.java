/*
 * Checks the Glide module declared in the manifest: ManifestParser must find exactly one module.
 * Its applyOptions is applied to a fresh GlideBuilder, and the builder's decode format must then
 * be PREFER_ARGB_8888. Reflection is used both to build the builder and to read the chosen format.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void theManifestModuleSetsTheDecodeFormat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<GlideModule> modules = new ManifestParser(context).parse();
        assertEquals(1, modules.size());
        // The GlideBuilder(Context) constructor is not public, so it is made accessible and
        // invoked directly to give the module a builder of its own.
        Constructor<GlideBuilder> constructor = GlideBuilder.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        GlideBuilder builder = constructor.newInstance(context);
        modules.get(0).applyOptions(context, builder);
        // The decodeFormat field is private; it is read by reflection because GlideBuilder has no
        // getter for it.
        Field format = GlideBuilder.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(builder));
    }
}
