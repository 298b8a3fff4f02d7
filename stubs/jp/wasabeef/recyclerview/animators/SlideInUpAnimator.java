// Stand-in for wasabeef's recyclerview-animators (jp.wasabeef.recyclerview.animators.SlideInUpAnimator),
// which Maven Central does not serve. Added items slide up from one item height below while they
// fade in; the other changes animate as in DefaultItemAnimator.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Removals only fade here; the library also slides removed items down as they fade.
 */
public class SlideInUpAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean pending = super.animateAdd(holder);
        View view = holder.itemView;
        view.setTranslationY(view.getHeight());
        view.animate().translationY(0).setDuration(getAddDuration());
        return pending;
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationY(0);
    }
}
