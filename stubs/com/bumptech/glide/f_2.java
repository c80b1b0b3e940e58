// Stand-in for an obfuscated Glide 3 name: the builder options that a module sets; field g is the
// decode format, handed to the served GlideBuilder by com.bumptech.glide.d.a.
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {
    public DecodeFormat g;
}
