/*
 * Backs a RecyclerView that lists the choices for one encoding setting (resolution, frame rate or
 * bit rate) for one of three streams of a channel, and writes the user's tap into the channel's
 * encode selection. The constructor reads the channel's current selection and encode profiles
 * once. It fills a string list, the index of the entry now in use and, for frame rate and bit
 * rate, the index of the profile's default. Binding marks those rows; a tap moves the highlight,
 * updates the selected index and writes the matching value into the EncodeCurrentSel captured at
 * construction. Lookups run on a clone of the manager's selection, writes go to that captured
 * object, and a resolution tap also notifies an optional ResolutionChangeDelegate.
 */
package com.android.bc.remoteConfig;

import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Item count, row text and click behaviour all branch on cardType and fragmentType, and nothing
 * here changes either after construction, so one instance serves exactly one list for one stream.
 */
public class QualityDetailRecyclerViewAdapter extends RecyclerView.Adapter<QualityDetailRecyclerViewAdapter.ViewHolder>
{
    /**
     * Display strings for the three card types; only the list matching cardType is filled, by
     * getResolutionData, getFpsData or getkbpsData.
     */
    private ArrayList<String> resolutionStringList = new ArrayList();
    private ArrayList<String> fpsStringList = new ArrayList();
    private ArrayList<String> kbpsStringList = new ArrayList();
    /**
     * Resolution profiles per stream as returned by Utility.getResolutionsByStream;
     * getResolutionData fills only the one for fragmentType, and setResolutionData looks the
     * profiles up again instead of reading these fields.
     */
    private ArrayList<EncodeProfile.ResolutionProfile> mainResoProfiles = new ArrayList();
    private ArrayList<EncodeProfile.ResolutionProfile> extendsResolutionProfiles = new ArrayList();
    private ArrayList<EncodeProfile.ResolutionProfile> subResoProfiles = new ArrayList();

    /**
     * Captured once in the constructor; every click handler writes the chosen resolution, frame
     * rate or bit rate into this object, and getGlobalEncodeSel hands it out.
     */
    private EncodeCurrentSel globalEncodeSel;

    /**
     * Row indices for the entry in use and for the profile default. Only resolutionSelectedIndex
     * and kbsSelectedIndex are reset to 0 by their loaders; the frame-rate indices keep their
     * earlier value, 0 at construction, when no entry matches.
     */
    private int resolutionSelectedIndex;
    private int fpsSelectedIndex;
    private int fpsDefaultSelectedIndex;
    private int kbsSelectedIndex;
    private int kbsDefaultSelectedIndex;

    private int fragmentType;//0 Main 1 Sub 2 extends.
    /**
     * Chooses the list shown: resolutionType, fpsType or kbpsType.
     */
    private int cardType;
    /**
     * Values 0 to 2 load no list in the constructor and make getItemCount return 0, so an adapter
     * created with them shows no rows.
     */
    public static final int clearType = 0;
    public static final int fluentType = 1;
    public static final int balanceType = 2;
    public static final int resolutionType = 3;
    public static final int fpsType = 4;
    public static final int kbpsType = 5;

    /**
     * Holder currently drawn as selected; set during binding and by each click so the next click
     * can clear its highlight before marking the new row.
     */
    private ViewHolder selectedHolder;
    private ResolutionChangeDelegate resolutionChangeDelegate;

    private Channel mSelectChannel;

    /**
     * Fired after each resolution tap, once the new resolution ID (and, for fragment 0, the paired
     * sub stream resolution) has been written to globalEncodeSel.
     */
    public interface ResolutionChangeDelegate
    {
        public void onResolutionChange();
    }

    /**
     * mSelectChannel must be non-null, because it is dereferenced here before any loader's null
     * check. Lists are filled once here; getFpsData and getkbpsData are public and can be rerun,
     * followed by a notify call on the adapter, while resolution data is loaded only here.
     */
    public QualityDetailRecyclerViewAdapter(int fragmentType, int cardType, Channel mSelectChannel)
    {
        this.fragmentType = fragmentType;
        this.cardType = cardType;
        this.mSelectChannel = mSelectChannel;
        globalEncodeSel = mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel();
        if (cardType == resolutionType)
        {
            getResolutionData();
        }
        else if (cardType == fpsType)
        {
            getFpsData();
        }
        else if (cardType == kbpsType)
        {
            getkbpsData();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself; every card
        // type uses this one layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_config_display_quality_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holders are recycled, so each branch first clears the selected state and re-marks it only
     * for the row at the stored index, remembering that holder in selectedHolder. Each listener
     * captures the position as bound at this moment.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        if (cardType == resolutionType)
        {
            holder.textView.setText(resolutionStringList.get(position));
            holder.itemView.setSelected(false);
            if (position == resolutionSelectedIndex)
            {
                holder.itemView.setSelected(true);
                selectedHolder = holder;
            }
            // The tap moves the highlight to this holder. setResolutionData then writes the new
            // resolution ID and updates resolutionSelectedIndex only if the position is in range.
            // The delegate is told afterwards, so it sees the written values.
            holder.itemView.setOnClickListener(v ->

            {
                selectedHolder.itemView.setSelected(false);
                holder.itemView.setSelected(true);
                selectedHolder = holder;
                setResolutionData(position);
                if(resolutionChangeDelegate != null)
                {
                    resolutionChangeDelegate.onResolutionChange();
                }
            });

        }
        else if (cardType == fpsType)
        {
            holder.textView.setText(fpsStringList.get(position));
            holder.itemView.setSelected(false);
            if (position == fpsSelectedIndex)
            {
                holder.itemView.setSelected(true);
                selectedHolder = holder;
            }
            // The default label is appended after the plain value. With rates [15, 20, 25] and
            // default 25, the third row reads 25 followed by the bracketed default label, and it
            // can also be the selected row.
            if (position == fpsDefaultSelectedIndex)
            {
                holder.textView.setText(holder.textView.getText() + "(" + Utility.getResString(R.string.common_default) + ")");
            }
            // Unlike the resolution case, the selected index changes here before setFpsData runs,
            // so it moves even when setFpsData returns early.
            holder.itemView.setOnClickListener(v ->

            {
                selectedHolder.itemView.setSelected(false);
                holder.itemView.setSelected(true);
                selectedHolder = holder;
                fpsSelectedIndex = position;
                setFpsData(position);
            });


        } else if (cardType == kbpsType)
        {
            holder.textView.setText(kbpsStringList.get(position));
            holder.itemView.setSelected(false);
            if (position == kbsSelectedIndex)
            {
                holder.itemView.setSelected(true);
                selectedHolder = holder;
            }
            if (position == kbsDefaultSelectedIndex)
            {
                holder.textView.setText(holder.textView.getText() + "(" + Utility.getResString(R.string.common_default) + ")");
            }
            // Same flow as the frame-rate click: index updated first, then setKbpsData writes the
            // bit rate.
            holder.itemView.setOnClickListener(v ->

            {
                selectedHolder.itemView.setSelected(false);
                holder.itemView.setSelected(true);
                selectedHolder = holder;
                kbsSelectedIndex = position;
                setKbpsData(position);
            });
        }


    }

    /**
     * Matches the branches of onBindViewHolder; any other cardType has zero rows, so binding never
     * runs for it.
     */
    @Override
    public int getItemCount()
    {
        if (cardType == resolutionType)
        {
            return resolutionStringList.size();
        } else if (cardType == fpsType)
        {
            return fpsStringList.size();
        } else if (cardType == kbpsType)
        {
            return kbpsStringList.size();
        } else
        {
            return 0;
        }
    }

    /**
     * Holds only the label; selection is shown through itemView's selected state, which binding
     * and clicks toggle.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;

        public ViewHolder(View view)
        {
            super(view);
            textView = (TextView) view.findViewById(R.id.quality_recycylerview_item_tv);
        }
    }


    /**
     * Adds mSpace pixels of spacing: every item gets it on the right, and only items from adapter
     * position 3 onward get it on top. With mSpace 10, positions 0 to 2 get right 10 and top 0,
     * and position 3 gets right 10 and top 10.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration
    {
        public int mSpace;

        //Pass the space value through the constructor
        public SpaceItemDecoration(int Space)
        {
            this.mSpace = Space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);
            //Set the horizontal interval of the subitem to mSpace
            outRect.right = mSpace;

            //Set the vertical spacing of the subitem to mSpace
            if (parent.getChildAdapterPosition(view) > 2)
            {
                outRect.top = mSpace;
            }
        }
    }

    /**
     * Fills resolutionStringList from the resolutions available for the stream given by
     * fragmentType and points resolutionSelectedIndex at the entry whose ID equals the stream's
     * current resolution ID. The list is cleared and the index reset first; if the stream's
     * EncodeCFG is missing, the profile field is still updated but no rows are added.
     */
    private void getResolutionData()
    {
        if (mSelectChannel == null) return;
        if(mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) return;
        // setStreamSel below is applied to this clone, leaving the object the manager returned
        // with its stream selection unchanged.
        EncodeCurrentSel encodeCurrentSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        resolutionStringList.clear();
        resolutionSelectedIndex = 0;
        if (fragmentType == 0)
        {
            // Fragment 0 looks up resolutions with stream selection 2, fragment 1 with 0 and
            // fragment 2 with 1; setResolutionData uses the same mapping when resolving a tapped
            // position.
            encodeCurrentSel.setStreamSel(2);
            mainResoProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
            if (encodeCurrentSel.getMainEncodeSel() == null ||
                    encodeCurrentSel.getMainEncodeSel().getEncodeCFG() == null)
            {
                return;
            }
            int resId = encodeCurrentSel.getMainEncodeSel().getEncodeCFG().getResolutionID();
            // The loop stops at the first null profile, so for [A, null, B] only A is listed. If
            // several profiles share the current ID the last match wins; if none matches, index 0
            // stays selected.
            for (int i = 0; i < mainResoProfiles.size() && mainResoProfiles.get(i) != null; i++)
            {
                resolutionStringList.add(i, mainResoProfiles.get(i).getResolutionName());
                if (resId == mainResoProfiles.get(i).getResolutionID())
                {
                    resolutionSelectedIndex = i;
                }
            }
        }
        else if (fragmentType == 1)
        {
            encodeCurrentSel.setStreamSel(0);
            subResoProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
            if (encodeCurrentSel.getSubEncodeSel() == null ||
                    encodeCurrentSel.getSubEncodeSel().getEncodeCFG() == null)
            {
                return;
            }
            int resId = encodeCurrentSel.getSubEncodeSel().getEncodeCFG().getResolutionID();
            for (int i = 0; i < subResoProfiles.size() && subResoProfiles.get(i) != null; i++)
            {
                resolutionStringList.add(i, subResoProfiles.get(i).getResolutionName());
                if (resId == subResoProfiles.get(i).getResolutionID())
                {
                    resolutionSelectedIndex = i;
                }
            }
        }
        else if (fragmentType == 2)
        {
            encodeCurrentSel.setStreamSel(1);
            extendsResolutionProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
            if (encodeCurrentSel.getExtendsEncodeSel() == null ||
                    encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG() == null)
            {
                return;
            }
            int resId = encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().getResolutionID();
            for (int i = 0; i < extendsResolutionProfiles.size() && extendsResolutionProfiles.get(i) != null; i++)
            {
                resolutionStringList.add(i, extendsResolutionProfiles.get(i).getResolutionName());
                if (resId == extendsResolutionProfiles.get(i).getResolutionID())
                {
                    resolutionSelectedIndex = i;
                }
            }
        }
    }


    /**
     * Fills fpsStringList from the frame-rate list of this stream's part of the EncodeProfile that
     * Utility.getCurAbility returns for a clone of the current selection. It marks the current
     * rate and the profile's default rate. Unlike getResolutionData, no stream selection is set on
     * the clone.
     */
    public void getFpsData()
    {
        if (mSelectChannel == null) return;
        if(mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) return;
        EncodeCurrentSel encodeCurrentSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        if (encodeCurrentSel == null) return;
        fpsStringList.clear();

        if (fragmentType == 0)
        {
            if (encodeCurrentSel.getMainEncodeSel() == null ||
                    encodeCurrentSel.getMainEncodeSel().getEncodeCFG() == null)
            {
                return;
            }
            long FpsId = encodeCurrentSel.getMainEncodeSel().getEncodeCFG().getFrameRate();
            EncodeProfile encodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
            if (encodeProfile == null) return;
            ArrayList<Long> fpsArrayList = encodeProfile.getMainProfile().getFrameRateArrayList();
            for (int i = 0; i < fpsArrayList.size(); i++)
            {
                fpsStringList.add(i, fpsArrayList.get(i) + "");
                // FpsId is a primitive long, so the Long element is unboxed and compared by value;
                // with rates [10, 15, 25] and current rate 15, fpsSelectedIndex becomes 1.
                if (FpsId == fpsArrayList.get(i))
                {
                    fpsSelectedIndex = i;
                }
                if (encodeProfile.getMainProfile().getDefFrameRate() == fpsArrayList.get(i).longValue())
                {
                    fpsDefaultSelectedIndex = i;
                }
            }

        }
        else if (1 == fragmentType)
        {
            if (encodeCurrentSel.getSubEncodeSel() == null ||
                    encodeCurrentSel.getSubEncodeSel().getEncodeCFG() == null)
            {
                return;
            }
            long FpsId = encodeCurrentSel.getSubEncodeSel().getEncodeCFG().getFrameRate();
            EncodeProfile encodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
            if (encodeProfile == null) return;

            ArrayList<Long> fpsArrayList = encodeProfile.getSubProfile().getFrameRateArrayList();
            for (int i = 0; i < fpsArrayList.size(); i++)
            {
                fpsStringList.add(i, fpsArrayList.get(i) + "");
                if (FpsId == fpsArrayList.get(i))
                {
                    fpsSelectedIndex = i;
                }
                if (encodeProfile.getSubProfile().getDefFrameRate() == fpsArrayList.get(i).longValue())
                {
                    fpsDefaultSelectedIndex = i;
                }
            }
        }
        else if (fragmentType == 2)
        {
            if (encodeCurrentSel.getExtendsEncodeSel() == null ||
                    encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG() == null)
            {
                return;
            }
            long FpsId = encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().getFrameRate();
            EncodeProfile encodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
            if (encodeProfile == null) return;

            ArrayList<Long> fpsArrayList = encodeProfile.getExtendsProfile().getFrameRateArrayList();
            for (int i = 0; i < fpsArrayList.size(); i++)
            {
                fpsStringList.add(i, fpsArrayList.get(i) + "");
                if (FpsId == fpsArrayList.get(i))
                {
                    fpsSelectedIndex = i;
                }
                if (encodeProfile.getExtendsProfile().getDefFrameRate() == fpsArrayList.get(i).longValue())
                {
                    fpsDefaultSelectedIndex = i;
                }
            }
        }
    }

    /**
     * Frame-rate loader's counterpart for bit rates, except that the list and kbsSelectedIndex are
     * reset before any early return. A missing selection or profile therefore leaves an empty list
     * with index 0, while kbsDefaultSelectedIndex keeps its old value.
     */
    public void getkbpsData()
    {
        kbpsStringList.clear();
        kbsSelectedIndex = 0;
        if (mSelectChannel == null) return;
        if(mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) return;
        EncodeCurrentSel encodeCurrentSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        if (encodeCurrentSel == null) return;
        EncodeProfile encodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
        if (encodeProfile == null) return;

        if (fragmentType == 0)
        {
            if (encodeCurrentSel.getMainEncodeSel() == null ||
                    encodeCurrentSel.getMainEncodeSel().getEncodeCFG() == null)
            {
                return;
            }
            long kbpsID = encodeCurrentSel.getMainEncodeSel().getEncodeCFG().getBitRate();
            ArrayList<Long> kbpsArrayList = encodeProfile.getMainProfile().getBitRateArrayList();
            for (int i = 0; i < kbpsArrayList.size(); i++)
            {
                kbpsStringList.add(i, kbpsArrayList.get(i) + "");
                // Compared by value through unboxing; with bit rates [512, 1024, 2048], current
                // 1024 and default 2048, kbsSelectedIndex becomes 1 and kbsDefaultSelectedIndex
                // becomes 2.
                if (kbpsID == kbpsArrayList.get(i))
                {
                    kbsSelectedIndex = i;
                }
                if (encodeProfile.getMainProfile().getDefBitRate() == kbpsArrayList.get(i).longValue())
                {
                    kbsDefaultSelectedIndex = i;
                }
            }
        }
        else if (1 == fragmentType)
        {
            if (encodeCurrentSel.getSubEncodeSel() == null ||
                    encodeCurrentSel.getSubEncodeSel().getEncodeCFG() == null)
            {
                return;
            }
            long kbpsID = encodeCurrentSel.getSubEncodeSel().getEncodeCFG().getBitRate();
            ArrayList<Long> kbpsArrayList = encodeProfile.getSubProfile().getBitRateArrayList();
            for (int i = 0; i < kbpsArrayList.size(); i++)
            {
                kbpsStringList.add(i, kbpsArrayList.get(i) + "");
                if (kbpsID == kbpsArrayList.get(i))
                {
                    kbsSelectedIndex = i;
                }
                if (encodeProfile.getSubProfile().getDefBitRate() == kbpsArrayList.get(i).longValue())
                {
                    kbsDefaultSelectedIndex = i;
                }
            }
        }
        else if (fragmentType == 2)
        {
            if (encodeCurrentSel.getExtendsEncodeSel() == null ||
                    encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG() == null)
            {
                return;
            }
            long kbpsID = encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().getBitRate();
            ArrayList<Long> kbpsArrayList = encodeProfile.getExtendsProfile().getBitRateArrayList();
            for (int i = 0; i < kbpsArrayList.size(); i++)
            {
                kbpsStringList.add(i, kbpsArrayList.get(i) + "");
                if (kbpsID == kbpsArrayList.get(i))
                {
                    kbsSelectedIndex = i;
                }
                if (encodeProfile.getExtendsProfile().getDefBitRate() == kbpsArrayList.get(i).longValue())
                {
                    kbsDefaultSelectedIndex = i;
                }
            }
        }

    }



    /**
     * Writes the resolution at position into globalEncodeSel for the stream given by fragmentType.
     * It rebuilds the profile list from a fresh clone with the same stream selection as
     * getResolutionData. An out-of-range position writes nothing and leaves
     * resolutionSelectedIndex unchanged.
     */
    private void setResolutionData(int position)
    {
        mSelectChannel.getChannelRemoteManager();
        
        if (mSelectChannel == null) return;
        if(mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) return;
        EncodeCurrentSel encodeCurrentSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        if (fragmentType == 0)
        {
            encodeCurrentSel.setStreamSel(2);
            ArrayList<EncodeProfile.ResolutionProfile> encodeProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
            ArrayList<EncodeProfile> allProfiles = mSelectChannel.getEncodeProfiles();
            if (!Utility.isInList(position, encodeProfiles.size()))
            {
                return;
            }
            int mainResId = encodeProfiles.get(position).getResolutionID();
            // Keep the sub stream resolution paired with the chosen main stream resolution
            for (int index = 0; index < allProfiles.size(); index++)
            {
                // Takes the first full profile whose main resolution matches. If profiles pair
                // main 7 with sub 3 and also main 7 with sub 4, choosing main 7 sets sub to 3;
                // with no match the sub resolution is left as it was.
                if (allProfiles.get(index).getMainProfile().getResolutionID() == mainResId)
                {
                    int subResId = allProfiles.get(index).getSubProfile().getResolutionID();
                    globalEncodeSel.getSubEncodeSel().getEncodeCFG().setResolutionID(subResId);
                    break;
                }
            }
            resolutionSelectedIndex = position;
            // The main ID is written after the sub ID, so the delegate, called once this method
            // returns, sees both.
            globalEncodeSel.getMainEncodeSel().getEncodeCFG().setResolutionID(mainResId);


            Log.d(getClass().toString(), "setResolutionData: getResolutionID = " + globalEncodeSel.getMainEncodeSel().getEncodeCFG().getResolutionID());
        }
        else if (fragmentType == 1)
        {
            encodeCurrentSel.setStreamSel(0);
            ArrayList<EncodeProfile.ResolutionProfile> encodeProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
            // Sub and extension streams change only their own resolution; no paired value is
            // written for them.
            if (Utility.isInList(position, encodeProfiles.size()))
            {
                globalEncodeSel.getSubEncodeSel().getEncodeCFG().setResolutionID(encodeProfiles.get(position).getResolutionID());
                resolutionSelectedIndex = position;
            }
            Log.d(getClass().toString(), "setResolutionData: getResolutionID = " + globalEncodeSel.getSubEncodeSel().getEncodeCFG().getResolutionID());
        }
        else if (fragmentType == 2)
        {
            encodeCurrentSel.setStreamSel(1);
            ArrayList<EncodeProfile.ResolutionProfile> encodeProfiles = Utility.getResolutionsByStream(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
            mSelectChannel.getEncodeProfiles();
            if (Utility.isInList(position, encodeProfiles.size()))
            {
                globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().setResolutionID(encodeProfiles.get(position).getResolutionID());
                resolutionSelectedIndex = position;
            }
            Log.d(getClass().toString(), "setResolutionData: getResolutionID = " + globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().getResolutionID());
        }

    }



    /**
     * Writes the frame rate at position, taken from this stream's frame-rate list in the profile
     * found by Utility.getCurAbility, into globalEncodeSel. The profile comes from a fresh clone
     * of the manager's current selection at tap time, the same lookup getFpsData used to build the
     * rows.
     */
    private void setFpsData(int position)
    {
        if(mSelectChannel == null)
        {
            return;
        }
        if(mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) return;
        EncodeCurrentSel encodeCurrentSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        EncodeProfile encodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
        if (encodeProfile == null) return;

        if (fragmentType == 1)
        {

            ArrayList<Long> frameRateList = encodeProfile.getSubProfile().getFrameRateArrayList();
            // An out-of-range position skips the write, but the log line still runs and prints the
            // unchanged rate.
            if (Utility.isInList(position, frameRateList.size()))
            {
                globalEncodeSel.getSubEncodeSel().getEncodeCFG().setFrameRate(frameRateList.get(position));
            }
            Log.d(getClass().toString(), "setFpsData: " + globalEncodeSel.getSubEncodeSel().getEncodeCFG().getFrameRate());
        }
        else if (fragmentType == 0)
        {
            ArrayList<Long> frameRateList = encodeProfile.getMainProfile().getFrameRateArrayList();
            if (Utility.isInList(position, frameRateList.size()))
            {
                globalEncodeSel.getMainEncodeSel().getEncodeCFG().setFrameRate(frameRateList.get(position));
            }
            Log.d(getClass().toString(), "setFpsData: " + globalEncodeSel.getMainEncodeSel().getEncodeCFG().getFrameRate());
        } else if (fragmentType == 2)
        {
            ArrayList<Long> frameRateList = encodeProfile.getExtendsProfile().getFrameRateArrayList();
            if (Utility.isInList(position, frameRateList.size()))
            {
                globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().setFrameRate(frameRateList.get(position));
            }
            Log.d(getClass().toString(), "setFpsData:  " + globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().getFrameRate());
        }
    }


    /**
     * Bit-rate counterpart of setFpsData: same profile lookup and range guard, writing the chosen
     * value into the stream's config in globalEncodeSel.
     */
    private void setKbpsData(int position)
    {
        if (mSelectChannel == null) return;
        if(mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) return;
        EncodeCurrentSel encodeCurrentSel = (EncodeCurrentSel) mSelectChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
        EncodeProfile encodeProfile = Utility.getCurAbility(mSelectChannel.getEncodeProfiles(), encodeCurrentSel);
        encodeCurrentSel.getStreamSel();
        if (encodeProfile == null) return;
        if (fragmentType == 1)
        {
            ArrayList<Long> bitRateArrayList = encodeProfile.getSubProfile().getBitRateArrayList();
            if (Utility.isInList(position, bitRateArrayList.size()))
            {
                globalEncodeSel.getSubEncodeSel().getEncodeCFG().setBitRate(bitRateArrayList.get(position));
            }
            Log.d(getClass().toString(), "setKbpsData: " + globalEncodeSel.getSubEncodeSel().getEncodeCFG().getBitRate());

        }
        else if (fragmentType == 0)
        {
            ArrayList<Long> bitRateArrayList = encodeProfile.getMainProfile().getBitRateArrayList();
            if (Utility.isInList(position, bitRateArrayList.size()))
            {
                globalEncodeSel.getMainEncodeSel().getEncodeCFG().setBitRate(bitRateArrayList.get(position));
            }
            Log.d(getClass().toString(), "setKbpsData: " + globalEncodeSel.getMainEncodeSel().getEncodeCFG().getBitRate());
        } else if (fragmentType == 2)
        {
            ArrayList<Long> bitRateArrayList = encodeProfile.getExtendsProfile().getBitRateArrayList();
            if (Utility.isInList(position, bitRateArrayList.size()))
            {
                globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().setBitRate(bitRateArrayList.get(position));
            }
            Log.d(getClass().toString(), "setKbpsData: " + globalEncodeSel.getExtendsEncodeSel().getEncodeCFG().getBitRate());
        }

    }


    public ResolutionChangeDelegate getResolutionChangeDelegate()
    {
        return resolutionChangeDelegate;
    }

    /**
     * May be left null; the resolution click checks for null before calling it.
     */
    public void setResolutionChangeDelegate(ResolutionChangeDelegate resolutionChangeDelegate)
    {
        this.resolutionChangeDelegate = resolutionChangeDelegate;
    }

    /**
     * Returns the captured selection that holds every value written by taps on this adapter.
     */
    public EncodeCurrentSel getGlobalEncodeSel()
    {
        return globalEncodeSel;
    }

    public ArrayList<EncodeProfile.ResolutionProfile> getMainResoProfiles()
    {
        return mainResoProfiles;
    }

    /**
     * Replacing a profile list does not rebuild resolutionStringList or the selected index; only
     * getResolutionData, run from the constructor, does that, and setResolutionData reads profiles
     * afresh rather than from these fields.
     */
    public void setMainResoProfiles(ArrayList<EncodeProfile.ResolutionProfile> mainResoProfiles)
    {
        this.mainResoProfiles = mainResoProfiles;
    }

    public int getResolutionSelectedIndex()
    {
        return resolutionSelectedIndex;
    }

    /**
     * Changes which row binding marks as selected; rows already bound keep their look until the
     * adapter is notified to rebind.
     */
    public void setResolutionSelectedIndex(int resolutionSelectedIndex)
    {
        this.resolutionSelectedIndex = resolutionSelectedIndex;
    }

    public ArrayList<EncodeProfile.ResolutionProfile> getExtendsResolutionProfiles()
    {
        return extendsResolutionProfiles;
    }

    public void setExtendsResolutionProfiles(ArrayList<EncodeProfile.ResolutionProfile> extendsResolutionProfiles)
    {
        this.extendsResolutionProfiles = extendsResolutionProfiles;
    }

    public ArrayList<EncodeProfile.ResolutionProfile> getSubResoProfiles()
    {
        return subResoProfiles;
    }

    public void setSubResoProfiles(ArrayList<EncodeProfile.ResolutionProfile> subResoProfiles)
    {
        this.subResoProfiles = subResoProfiles;
    }
}
