/*
 * Feeds a RecyclerView grid of featured profiles and can show a loading footer at the end. The
 * footer is a placeholder FeaturedProfile kept as the last list entry while mIsLoadingFooterAdded
 * is true. getItemViewType reads that flag to choose between the two holder kinds, and both
 * onCreateViewHolder and onBindViewHolder dispatch on its result. addLoading and removeLoading
 * work as a pair: the first shows a blocking progress dialog and appends the footer, the second
 * dismisses the dialog and drops the footer. Binding a profile looks up its favourite state in the
 * database opened by the constructor and loads its picture through the shared ImageLoader.
 */
package com.jaldeza.apps.yaarri.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldeza.apps.yaarri.R;
import com.jaldeza.apps.yaarri.db.DBAdapter;
import com.jaldeza.apps.yaarri.model.FeaturedProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ITEM = 1;
    public static final int LOADING = 2;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private String TAG = "FeaturedProfileAdapter";
    /**
     * True only between addLoading and the next removeLoading; while it is set, the last list
     * entry is the placeholder rather than a real profile.
     */
    private boolean mIsLoadingFooterAdded = false;
    private List<FeaturedProfile> list = new ArrayList<>();
    Context context;
    private DBAdapter dbAdapter;
    /**
     * Static, so every instance shares it and each new adapter overwrites it;
     * bindProfileViewHolder uses it to clear the touch-blocking window flag.
     */
    static Activity activity;
    ProgressDialog pd;

    /**
     * Creates the adapter and opens the favourites database.
     *
     * @param context the context where the adapter will be used
     * @param act     the activity hosting the list and the progress dialog
     */
    public HomeDataAdapter(Context context, Activity act)
    {
        this.context = context;
        // The database stays open for the adapter's whole lifetime because every profile bind
        // queries it for the favourite state.
        dbAdapter = new DBAdapter(context);
        dbAdapter.openDatabase();
        this.activity = act;
        pd=new ProgressDialog(act);

    }

    /**
     * Keeps the caller's list itself, not a copy, so later add and remove calls change that same
     * list; no change notification is sent here.
     */
    public void setData(List<FeaturedProfile> itemList) {
        list = itemList;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);

    }

    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM:
                viewHolder = createProfileViewHolder(parent);
                break;
            case LOADING:
                viewHolder = createLoadingViewHolder(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes through getItemViewType so each row is bound the same way as the holder kind that
        // was created for it.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM:
                bindProfileViewHolder(holder, position);
                break;
            case LOADING:
                bindLoadingViewHolder(holder);
                break;
        }
    }

    /**
     * @return items list size
     */
    @Override
    public int getItemCount() {

        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while the flag is set. With 10
        // entries and a footer, position 9 is LOADING and 0 to 8 are ITEM; after removeLoading,
        // every position is ITEM.
        return (position == list.size() - 1 && mIsLoadingFooterAdded) ? LOADING : ITEM;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public static ProgressDialog createProgressDialog(ProgressDialog pd){
        try {
            // show() throws BadTokenException when the host window is no longer valid; the
            // exception is swallowed and the styling below still runs on the unshown dialog.
            pd.show();
        } catch (WindowManager.BadTokenException e) {

        }
        pd.setCancelable(false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The custom layout replaces the dialog's default content after show(), and the
        // transparent window background leaves only the custom progress view visible.
        pd.setContentView(R.layout.custom_progress_bar);
        return pd;
    }

    /**
     * Shows the progress dialog and adds a LOADING footer item.
     */
    public void addLoading() {
        createProgressDialog(pd);
        // The flag is set before the placeholder is appended, so getItemViewType already reports
        // LOADING for the new last position when it is bound.
        mIsLoadingFooterAdded = true;
        // The empty FeaturedProfile is never displayed as a profile; it only fills the footer's
        // slot.
        add(new FeaturedProfile());
    }

    /**
     * Appends an element to the list and notifies the insertion.
     *
     * @param r FeaturedProfile
     */
    private void add(FeaturedProfile r) {
        list.add(r);
        // Only the single inserted index is notified, so existing rows are not rebound.
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Hides the progress dialog and removes the LOADING item.
     */
    public void removeLoading() {
        if(pd.isShowing()){
            // The dialog is dismissed on every call, even when no footer was added, so it does not
            // stay up after a reply.
            pd.dismiss();
        }
        // HomeFragment calls this on every reply; only a footer added by addLoading() is removed,
        // never the last profile.
        if (!mIsLoadingFooterAdded) {
            return;
        }
        mIsLoadingFooterAdded = false;

        // The footer is the last entry because add() appended it.
        int position = list.size() - 1;
        FeaturedProfile item = getItem(position);

        if (item != null) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }



    public FeaturedProfile getItem(int position) {
        return list.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }



    /**
     * Creates the ViewHolder for a profile item and wires its click listener.
     */
    private RecyclerView.ViewHolder createProfileViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_featured_profile_item, parent, false);
        final ProfileViewHolder holder = new ProfileViewHolder(v);

        holder.outerframe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured when the holder is
                // created, because a recycled holder moves between positions. NO_POSITION means
                // the row is being removed or has not been laid out yet.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, holder.itemView);
                }

            }
        });
        return holder;
    }

    private RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
        return new MoreViewHolder(v);
    }




    /**
     * Fills a profile ViewHolder with the data of the item at the given position.
     *
     * @param holder
     * @param pos
     */
    private void bindProfileViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        final ProfileViewHolder vh = (ProfileViewHolder) holder;
        // The item and its picture URL are stored as tags. The profile is read back from the name
        // view's tag, and the URL from the image view's tag when the picture loads.
        vh.profilename.setTag(list.get(pos));
        vh.pp.setTag(list.get(pos).getProfilePic());


        FeaturedProfile profile = (FeaturedProfile) vh.profilename.getTag();
        if (profile != null) {

            vh. smallLoader.setVisibility(View.GONE);
            // The database is queried on every bind, so the favourite flag matches the stored
            // state each time the row appears.
            profile.isFav = dbAdapter.getRecordExists(profile.getUserID());

            // Clears FLAG_NOT_TOUCHABLE on the host activity's window, so touches work again once
            // a profile row has been bound.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // Capitalises the first letter, so "alex" becomes "Alex". An empty user name stays empty.
            vh.profilename.setText(profile.getUserName().isEmpty() ? "" : profile.getUserName().substring(0,1).toUpperCase() + profile.getUserName().substring(1));
            // The verified badge is hidden only when both social-login fields read "No" (case
            // ignored); any other value in either field shows it.
            if(profile.getLoginViaFacebook().equalsIgnoreCase("No") && profile.getLoginViaGoogle().equalsIgnoreCase("No"))
            {
                vh.verifyImageView.setVisibility(View.GONE);
            } else {
                vh.verifyImageView.setVisibility(View.VISIBLE);
            }
            // The online dot shows when either the general or the chat login status is "LOGIN"
            // (case ignored).
            if (profile.getLoginStatus().equalsIgnoreCase("LOGIN") || profile.getLoginStatusChat().equalsIgnoreCase("LOGIN")) {
                vh.online_dot.setVisibility(View.VISIBLE);
            } else {
                vh.online_dot.setVisibility(View.GONE);
            }


            int def;
            String gen;
            // Only an exact "F" selects the female placeholder and label; any other value,
            // including a lowercase "f", falls to male.
            if (profile.getGender().equals("F")) {
                def = R.drawable.cartoon;
                gen = "Female";
            } else {
                def = R.drawable.cartoon_male;
                gen = "Male";
            }


            // Builds a line such as 25, Female, "pune" into "25 • Female • Pune", with the entity
            // decoded by Html.fromHtml. An empty or null city leaves out its part.
            try {
                String st = profile.getAge() + " &#8226; " + gen + (profile.getCity() == null || profile.getCity().isEmpty() ? "" : " &#8226; " + profile.getCity().substring(0, 1).toUpperCase() + profile.getCity().substring(1));
                vh.profiledec.setText(Html.fromHtml(st));


            } catch (Exception e) {

                e.printStackTrace();
            }


            // A non-empty URL loads asynchronously, with the placeholder def shown while loading,
            // on failure and for an empty URI.
            if (profile.getProfilePic().length() > 0) {

                try {

                    // Caches in memory and on disk, and decodes as RGB_565, which takes half the
                    // bytes per pixel of ARGB_8888.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(def)
                            .showImageOnFail(def)
                            .showImageOnLoading(def)
                            .cacheOnDisk(true)
                            .cacheInMemory(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    // Appending "" turns the tag object into the string URL that the loader
                    // expects.
                    ImageLoader.getInstance().displayImage(vh.pp.getTag() + "", vh.pp, options);

                } catch (OutOfMemoryError oom) {
                    // An OutOfMemoryError from the load is caught so binding carries on, and a
                    // garbage collection is requested.
                    System.gc();
                } catch (Exception e) {

                }
            } else {

                vh.pp.setImageResource(def);
            }


        }
    }

    /**
     * Nothing to bind here: the footer shows the progress_bar layout just as it was inflated.
     */
    private void bindLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder {
        public MoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Every child view is looked up once when the holder is created, so later binds reuse the
     * references instead of searching the view tree each time.
     */
    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        CircleImageView pp;
        TextView profilename;
        TextView profiledec;
        TextView profileCity;
        ImageView verifyImageView;
        FrameLayout outerframe;
        ProgressBar smallLoader;
        ImageView online_dot;


        public ProfileViewHolder(View itemView) {
            super(itemView);
            pp = (CircleImageView) itemView.findViewById(R.id.profileimg);
            online_dot = (ImageView) itemView.findViewById(R.id.online_dot);
            smallLoader = (ProgressBar) itemView.findViewById(R.id.smallLoader);
            outerframe = (FrameLayout) itemView.findViewById(R.id.card_view);
            profilename = (TextView) itemView.findViewById(R.id.profilename);
            profiledec = (TextView) itemView.findViewById(R.id.profiledec);
            profileCity = (TextView) itemView.findViewById(R.id.profileCity);
            verifyImageView = (ImageView) itemView.findViewById(R.id.verifyImageView);


        }


    }


}
