/*
 * Derives tracking attributes for a clicked view: its id entry name, its adapter position in the
 * nearest RecyclerView, the page hosting it, its tag and its text. pageForView first resolves the
 * Activity from the view's context. It then searches that Activity's fragments depth-first through
 * nested fragment managers, testing each fragment's view tree for the target. If no fragment holds
 * the view, it checks the Activity's decor view instead. Page names come from the class name, with
 * "com.evrario." removed, plus an optional annotated page name.
 */
package com.evrario.uatu2.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.util.List;

public final class ViewUtil {
    public static final ViewUtil INSTANCE = new ViewUtil();
    private ViewUtil() {

    }

    /**
     * Unwraps nested ContextWrapper layers through getBaseContext until an Activity appears or a
     * non-wrapper is reached, so a view inflated with a themed wrapper around the Activity still
     * resolves. If anything throws, the stack trace is printed and null is returned.
     */
    private Activity findActivityForView(View view) {
        try {
            Context context = view.getContext();
            if(context instanceof Activity){
                return (Activity)context;
            }else if(context instanceof ContextWrapper){
                while (!(context instanceof Activity) && context instanceof ContextWrapper){
                    context = ((ContextWrapper)context).getBaseContext();
                }
                if(context instanceof Activity){
                    return (Activity)context;
                }else{
                    return null;
                }
            }else{
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Walks up the parent chain and returns the first RecyclerView ancestor paired with its direct
     * child on the path, which is the item view. For a TextView in a LinearLayout row, the pair is
     * (RecyclerView, LinearLayout). Returns null on reaching the window root or a parent that is
     * not a ViewGroup.
     */
    private Pair<RecyclerView, View> findFirstRecyclerViewParentOrNull(View view) {
        ViewParent viewParent = view.getParent();
        if(viewParent == null) {
            return null;
        }
        // Stops at the window's root, whose parent object is not itself a view.
        if(Intrinsics.areEqual(viewParent.getClass().getName(), "android.view.ViewRootImpl")) {
            return null;
        }

        ViewGroup viewGroup;
        if(viewParent instanceof ViewGroup) {
            viewGroup = (ViewGroup) viewParent;
        }else{
            viewGroup = null;
        }
        if(viewGroup == null) {
            return null;
        }
        if(viewGroup instanceof RecyclerView) {
            return kotlin.TuplesKt.to((RecyclerView) viewGroup, view);
        }else{
            return findFirstRecyclerViewParentOrNull(viewGroup);
        }
    }

    /**
     * Searches the manager's fragments in list order and returns the first match found by
     * performFragmentTravels, or null when the list is empty or nothing matches.
     */
    private Fragment performFragmentManagerTravels(FragmentManager fragmentManager, View view) {
        List<Fragment> fragmentList = fragmentManager.getFragments();
        Intrinsics.checkNotNullExpressionValue(fragmentList,"fragmentManager.fragments");

        if(fragmentList.isEmpty()) {
            return null;
        }

        for (Fragment fragment : fragmentList) {
            Intrinsics.checkNotNullExpressionValue(fragment,"fragment");
            Fragment childCurrentFragment = performFragmentTravels(fragment,view);
            if(childCurrentFragment !=null){
                return childCurrentFragment;
            }
        }

        return null;
    }

    /**
     * Child fragments are searched before this fragment's own view, so the innermost fragment
     * containing the view wins over its parent, whose view tree also contains it. A fragment
     * without a view yields null.
     */
    private Fragment performFragmentTravels(Fragment fragment, View view) {
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager,"fragment.childFragmentManager");
        Fragment childCurrentFragment = performFragmentManagerTravels(childFragmentManager, view);
        if(childCurrentFragment !=null){
            return childCurrentFragment;
        }else{
            View fragmentView = fragment.getView();
            if(fragmentView == null) {
                return null;
            }
            // 找到Fragment中的View
            if(performViewTravels(fragmentView,view)){
                // 确定是Fragment里的View，返回
                return fragment;
            }else{
                return null;
            }
        }
    }

    /**
     * Depth-first search of root's subtree for view, compared with equals, which for View means
     * identity.
     */
    private boolean performViewTravels(View root, View view) {
        if(Intrinsics.areEqual(root, view)){
            return true;
        }else if(!(root instanceof ViewGroup)) {
            return false;
        }else {
            ViewGroup viewGroup = (ViewGroup) root;
            int childCount = viewGroup.getChildCount();
            int i = 0;
            while (i < childCount) {
                int j = i + 1;
                View child = viewGroup.getChildAt(i);
                Intrinsics.checkNotNullExpressionValue(child, "child");
                if(performViewTravels(child, view)){
                    return true;
                }
                i = j;
            }
            return false;
        }
    }

    private Fragment travelsActivity(Activity activity, View view) {
        // Only FragmentActivity exposes the support fragment manager; any other Activity yields
        // null, so pageForView falls back to the Activity itself.
        if(activity instanceof FragmentActivity){
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(fragmentManager,"activity.supportFragmentManager");

            return performFragmentManagerTravels(fragmentManager, view);
        }else{
            return null;
        }
    }


    /**
     * Returns the resource entry name of the id, e.g. "submit_button" for R.id.submit_button.
     * Returns "NO_ID" when the view has no id, or when the lookup throws for an id that is not a
     * resource, such as one from View.generateViewId.
     */
    public String idStringForView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Resources resources = view.getResources();
        int viewId = view.getId();
        String idString = "NO_ID";
        // -1 is View.NO_ID.
        if (viewId != -1) {
            try {
                resources.getResourceTypeName(viewId);
                idString = resources.getResourceEntryName(viewId);
            }catch (Exception e){
                Log.e("UatuTrackViewOnClick", e.getMessage() == null ? "" : e.getMessage());
            }
        }
        return idString;
    }

    public int indexForViewInList(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        Pair<RecyclerView, View> item = findFirstRecyclerViewParentOrNull(view);
        // -1 when the view is not inside a RecyclerView.
        if(item == null) return -1;
        RecyclerView recyclerView = item.getFirst();
        View itemView = item.getSecond();
        // The position is taken for the item view, not the view itself, because the RecyclerView
        // only tracks its direct children.
        return recyclerView.getChildAdapterPosition(itemView);
    }

    /**
     * Names the page as the class name with "com.evrario." removed, followed by "^" and the annotated
     * page name when there is one. Returns null when no Activity is found or the view is not in
     * its window.
     */
    public String pageForView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Fragment fragment;
        Activity activity = findActivityForView(view);
        if(activity == null) {
            Log.e("UATU", "没找到1");
            return null;
        }
        // A fragment is tried first; the Activity's decor view is checked only when no fragment
        // contains the view.
        fragment = travelsActivity(activity, view);

       if(fragment != null){
           Log.e("UATU", "找到了Fragment, "+fragment);

           int uatu2NameFromAnnotation;
           String canName;
           Uatu2PageName.Companion companion = Uatu2PageName.COMPANION;
           Annotation[] annotations = fragment.getClass().getAnnotations();
           Intrinsics.checkNotNullExpressionValue(annotations,"fragment.javaClass.annotations");

           String uatu2Name = companion.getUatu2PageName(annotations);
           // getCanonicalName is null for anonymous and local classes, and the name part then
           // becomes empty.
           String canonicalName = fragment.getClass().getCanonicalName();
           // The replace call removes every "com.evrario." occurrence, not just a leading one.
           String fragmentCanonicalName = StringsKt.replace(canonicalName == null ? "" : canonicalName, "com.evrario.", "", false);
           uatu2NameFromAnnotation = uatu2Name.length();
           // Example: com.evrario.shop.CartFragment with annotated page name "Cart" gives
           // "shop.CartFragment^Cart"; with an empty page name it gives "shop.CartFragment".
           canName = uatu2NameFromAnnotation == 0 ? fragmentCanonicalName : Intrinsics.stringPlus(fragmentCanonicalName, ("^" + uatu2Name));
           return canName;
       }else{
           View rootView = activity.getWindow().getDecorView();
           Intrinsics.checkNotNullExpressionValue(rootView,"activity.window.decorView");
           // A view in another window, such as a dialog or popup, is not under this decor view, so
           // the result is null.
           if(performViewTravels(rootView, view)){
               Log.e("UATU", "找到了Activity, "+activity);

               Uatu2PageName.Companion companion = Uatu2PageName.COMPANION;
               Annotation[] annotations = activity.getClass().getAnnotations();
               Intrinsics.checkNotNullExpressionValue(annotations,"activity.javaClass.annotations");

               String uatu2PageName = companion.getUatu2PageName(annotations);
               // The component's class name is used here, whereas the fragment branch uses the
               // canonical name.
               String className = activity.getComponentName().getClassName();
               Intrinsics.checkNotNullExpressionValue(className,"activity.componentName.className");

               String activityCanonicalName = StringsKt.replace(className, "com.evrario.", "", false);
               int len = uatu2PageName.length();
               return len == 0 ? activityCanonicalName : Intrinsics.stringPlus(activityCanonicalName, ("^" + uatu2PageName));

           }else{
               Log.e("UATU", "没找到2");
               return null;
           }
       }
    }

    public String tagStringForView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Object tag = view.getTag();
        // A null tag becomes the empty string.
        return tag == null ? "" : tag.toString();
    }

    public String textForView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Checked before TextView because CheckBox is a TextView subclass, so a checkbox is
        // described by its class name, "CheckBox", rather than its label.
        if(view instanceof CheckBox){
            String className = view.getClass().getSimpleName();
            return className == null ? "EMPTY_TEXT" : className;
        }else if(view instanceof TextView){
            // The text is converted with toString, so styled text loses its spans.
            return ((TextView)view).getText().toString();
        }else {
            String className = view.getClass().getSimpleName();
            return className == null ? "EMPTY_TEXT" : className;
        }
    }
}
