// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.VoicechatApi (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;

public interface VoicechatApi {
    OpusDecoder createDecoder();
}
