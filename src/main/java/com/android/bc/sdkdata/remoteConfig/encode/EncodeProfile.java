/*
 * Groups the main, sub and extends stream resolutions of one table entry, each a
 * ResolutionProfile. clone copies each profile and each profile's rate lists, so editing a copy
 * never reaches the stored table. ResolutionProfile turns a null name into "" and null lists into
 * empty ones, so its default-rate methods and its clone can use the lists without null checks.
 */
package com.android.bc.sdkdata.remoteConfig.encode;

import java.util.ArrayList;

/**
 * One entry of a channel's encode table: a main-stream resolution with the sub and extends
 * (jpg) stream resolutions that go with it, and the frame and bit rates each offers. The SDK
 * sends one entry per Channel.channelAbilityCallback (E_BC_CMD_CHANNEL_ENCODE_TABLE).
 */
public class EncodeProfile implements Cloneable {
    private ResolutionProfile mMainProfile;
    private ResolutionProfile mSubProfile;
    private ResolutionProfile mExtendsProfile;

    /**
     * Any profile may be null; clone keeps a null as null and toString prints it as "null".
     */
    public EncodeProfile(ResolutionProfile mainProfile, ResolutionProfile subProfile, ResolutionProfile extendsProfile) {
        mMainProfile = mainProfile;
        mSubProfile = subProfile;
        mExtendsProfile = extendsProfile;
    }

    public ResolutionProfile getMainProfile() {
        return mMainProfile;
    }

    public ResolutionProfile getSubProfile() {
        return mSubProfile;
    }

    public ResolutionProfile getExtendsProfile() {
        return mExtendsProfile;
    }

    @Override
    public Object clone() {
        EncodeProfile profile;
        try {
            profile = (EncodeProfile) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        // Each non-null profile is cloned, so the copy owns its own rate lists.
        profile.mMainProfile = mMainProfile == null ? null : (ResolutionProfile) mMainProfile.clone();
        profile.mSubProfile = mSubProfile == null ? null : (ResolutionProfile) mSubProfile.clone();
        profile.mExtendsProfile = mExtendsProfile == null ? null : (ResolutionProfile) mExtendsProfile.clone();
        return profile;
    }

    @Override
    public String toString() {
        return "EncodeProfile{" + "main=" + mMainProfile + ", sub=" + mSubProfile + ", extends=" + mExtendsProfile + '}';
    }

    /**
     * One stream's resolution: id, name, pixel size, frame-rate range and the frame and bit rates
     * offered for it.
     */
    public static class ResolutionProfile implements Cloneable {
        private int mResolutionID;
        private String mResolutionName;
        private long mMinFrameRate;
        private long mMaxFrameRate;
        private ArrayList<Long> mFrameRateArrayList;
        private ArrayList<Long> mBitRateArrayList;
        private int mWidth;
        private int mHeight;

        public ResolutionProfile(int resolutionID, String resolutionName, long minFrameRate, long maxFrameRate,
                                 ArrayList<Long> frameRateArrayList, ArrayList<Long> bitRateArrayList, int width, int height) {
            mResolutionID = resolutionID;
            mResolutionName = resolutionName == null ? "" : resolutionName;
            mMinFrameRate = minFrameRate;
            mMaxFrameRate = maxFrameRate;
            // Null lists become empty lists here, which getDefFrameRate, getDefBitRate and clone
            // rely on.
            mFrameRateArrayList = frameRateArrayList == null ? new ArrayList<>() : frameRateArrayList;
            mBitRateArrayList = bitRateArrayList == null ? new ArrayList<>() : bitRateArrayList;
            mWidth = width;
            mHeight = height;
        }

        public int getResolutionID() {
            return mResolutionID;
        }

        public String getResolutionName() {
            return mResolutionName;
        }

        public long getMinFrameRate() {
            return mMinFrameRate;
        }

        public long getMaxFrameRate() {
            return mMaxFrameRate;
        }

        public ArrayList<Long> getFrameRateArrayList() {
            return mFrameRateArrayList;
        }

        public ArrayList<Long> getBitRateArrayList() {
            return mBitRateArrayList;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        /**
         * The device names no default frame rate; the highest rate it offers for the resolution
         * is taken, or the highest listed one when the maximum is not in the list.
         */
        public long getDefFrameRate() {
            // The long is boxed to a Long and compared by value; with rates [10, 15, 20, 25] and
            // maximum 25 the result is 25, with maximum 30 the loop below gives 25.
            if (mFrameRateArrayList.contains(mMaxFrameRate)) {
                return mMaxFrameRate;
            }
            long max = 0;
            for (Long rate : mFrameRateArrayList) {
                // Null entries are skipped and max starts at 0, so an empty or all-null list
                // yields 0.
                if (rate != null && rate > max) {
                    max = rate;
                }
            }
            return max;
        }

        /**
         * The device names no default bit rate either; the middle of the offered rates is taken
         * (the list comes in ascending order).
         */
        public long getDefBitRate() {
            if (mBitRateArrayList.isEmpty()) {
                return 0;
            }
            // Index size / 2 picks the middle entry; [512, 768, 1024, 1536, 2048] gives 1024, and
            // with four entries index 2 picks the third, the upper of the two middle ones.
            Long rate = mBitRateArrayList.get(mBitRateArrayList.size() / 2);
            return rate == null ? 0 : rate;
        }

        @Override
        public Object clone() {
            ResolutionProfile profile;
            try {
                profile = (ResolutionProfile) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
            // New lists are built from the old ones, so adding to or removing from the copy's
            // lists leaves the source's unchanged.
            profile.mFrameRateArrayList = new ArrayList<>(mFrameRateArrayList);
            profile.mBitRateArrayList = new ArrayList<>(mBitRateArrayList);
            return profile;
        }

        @Override
        public String toString() {
            return "ResolutionProfile{" + "id=" + mResolutionID + ", name='" + mResolutionName + '\'' + ", "
                    + mWidth + "x" + mHeight + ", fps=" + mFrameRateArrayList + ", kbps=" + mBitRateArrayList + '}';
        }
    }
}
