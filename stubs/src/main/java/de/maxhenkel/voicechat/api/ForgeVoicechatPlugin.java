// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.ForgeVoicechatPlugin (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface ForgeVoicechatPlugin {}
