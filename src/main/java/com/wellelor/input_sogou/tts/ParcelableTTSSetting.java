/*
 * Wraps a TtsConfig so it can cross a Parcel. writeToParcel writes 32 values, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same sequence into a new TtsConfig.
 * A Parcel carries no field names, so the two lists must stay in step. Adding, removing or
 * reordering a field on one side only shifts every later read onto the wrong value.
 */
package com.wellelor.input_sogou.tts;

import android.os.Parcel;
import android.os.Parcelable;

import tts.engine.TtsConfig;

/**
 * The TTS settings (TtsConfig) as sent under extra "tts" in the broadcast
 * com.wellelor.action.second_tts_setting_change. Fields are written in declaration order.
 */
public class ParcelableTTSSetting implements Parcelable {
    /**
     * The config passed in is kept by reference, not copied, so the parcel gets whatever values it
     * holds when writeToParcel runs.
     */
    public final TtsConfig config;

    public ParcelableTTSSetting(TtsConfig config) {
        this.config = config;
    }

    /**
     * Reads are positional: each call must match the type and place of the matching write, a float
     * first, then ints, with a second float after engWordStyle.
     */
    public ParcelableTTSSetting(Parcel in) {
        config = new TtsConfig();
        config.volumeEnhance = in.readFloat();
        config.volume = in.readInt();
        config.pitch = in.readInt();
        config.speedUpPitch = in.readInt();
        config.engSpeedUpPitch = in.readInt();
        config.rate = in.readInt();
        config.digitStyle = in.readInt();
        config.reserved = in.readInt();
        config.reserved2 = in.readInt();
        // Booleans travel as ints, and any non-zero value reads back as true.
        config.reserved3 = in.readInt() != 0;
        config.engVolume = in.readInt();
        config.engPitch = in.readInt();
        config.engRate = in.readInt();
        config.engWordStyle = in.readInt();
        config.speedRatio = in.readFloat();
        // A null string survives the round trip, because writeString and readString carry null
        // through.
        config.packageName = in.readString();
        config.role = in.readString();
        config.engRole = in.readString();
        config.accessibleVolume = in.readInt() != 0;
        config.volcRole = in.readString();
        config.volcVolume = in.readInt();
        config.volcPitch = in.readInt();
        config.volcSpeed = in.readInt();
        config.volcEmotion = in.readString();
        config.volcSpeedUpPitch = in.readInt();
        config.xunfeiRole = in.readString();
        config.xunfeiVolume = in.readInt();
        config.xunfeiPitch = in.readInt();
        config.xunfeiSpeed = in.readInt();
        config.xunfeiSpeedUpPitch = in.readInt();
        config.numberStyle = in.readInt();
        config.wordStyle = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order identical to the Parcel constructor, field for field. The flags argument
        // is not consulted.
        dest.writeFloat(config.volumeEnhance);
        dest.writeInt(config.volume);
        dest.writeInt(config.pitch);
        dest.writeInt(config.speedUpPitch);
        dest.writeInt(config.engSpeedUpPitch);
        dest.writeInt(config.rate);
        dest.writeInt(config.digitStyle);
        dest.writeInt(config.reserved);
        dest.writeInt(config.reserved2);
        // True is written as 1 and false as 0, matching the != 0 test on the read side.
        dest.writeInt(config.reserved3 ? 1 : 0);
        dest.writeInt(config.engVolume);
        dest.writeInt(config.engPitch);
        dest.writeInt(config.engRate);
        dest.writeInt(config.engWordStyle);
        dest.writeFloat(config.speedRatio);
        dest.writeString(config.packageName);
        dest.writeString(config.role);
        dest.writeString(config.engRole);
        dest.writeInt(config.accessibleVolume ? 1 : 0);
        dest.writeString(config.volcRole);
        dest.writeInt(config.volcVolume);
        dest.writeInt(config.volcPitch);
        dest.writeInt(config.volcSpeed);
        dest.writeString(config.volcEmotion);
        dest.writeInt(config.volcSpeedUpPitch);
        dest.writeString(config.xunfeiRole);
        dest.writeInt(config.xunfeiVolume);
        dest.writeInt(config.xunfeiPitch);
        dest.writeInt(config.xunfeiSpeed);
        dest.writeInt(config.xunfeiSpeedUpPitch);
        dest.writeInt(config.numberStyle);
        dest.writeInt(config.wordStyle);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this field by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<ParcelableTTSSetting> CREATOR = new Creator<ParcelableTTSSetting>() {
        @Override
        public ParcelableTTSSetting createFromParcel(Parcel in) {
            return new ParcelableTTSSetting(in);
        }

        @Override
        public ParcelableTTSSetting[] newArray(int size) {
            // Only allocates the array; its slots stay null until they are filled.
            return new ParcelableTTSSetting[size];
        }
    };
}
