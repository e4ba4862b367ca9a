/*
 * Wraps the views of the album_activity layout in typed final fields so callers avoid repeated
 * findViewById calls. The inflate and inflateInto methods inflate the layout and hand the root to
 * bind. bind looks up each of the fifteen child views by ID in a fixed order and builds the
 * instance only when all of them are present. The root view is stored privately and returned by
 * getRootView.
 */
package app.album.ui3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.album.R;
import com.briritor.album.widget.HackyViewPager;
import com.google.android.material.tabs.TabLayout;


public final class AlbumActivityBinding {
   public final ConstraintLayout bottomMenuLayout;

   public final Button btnCancel;

   public final FrameLayout containerDetail;

   public final ImageView ivMediaSelect;

   public final ImageView ivReturn;

   public final ImageView ivSelectAll;

   public final ProgressBar loading;

   /**
    * Holds the view that bind received, cast to RelativeLayout. It is private and read only
    * through getRootView.
    */
   private final RelativeLayout rootView;

   public final TabLayout tabLayoutCategory;

   public final RelativeLayout titleBarLayout;

   public final RelativeLayout titleSelectLayout;

   public final AppCompatTextView tvCollect;

   public final AppCompatTextView tvDelete;

   public final AppCompatTextView tvMediaEmpty;

   public final TextView tvSelectNum;

   public final HackyViewPager viewpagerMedia;

   /**
    * Private, so instances come only from bind after every lookup has succeeded. The argument
    * order must match the field order. For example, the seventh view found, the one with ID
    * tv_collect, is passed as tvCollect.
    */
   private AlbumActivityBinding(RelativeLayout rootView, ConstraintLayout bottomMenuLayout, Button btnCancel, FrameLayout containerDetail, ImageView ivMediaSelect, ImageView ivReturn, ImageView ivSelectAll, ProgressBar loading, TabLayout tabLayoutCategory, RelativeLayout titleBarLayout, RelativeLayout titleSelectLayout, AppCompatTextView tvCollect, AppCompatTextView tvDelete, AppCompatTextView tvMediaEmpty, TextView tvSelectNum, HackyViewPager viewpagerMedia) {
      this.rootView = rootView;
      this.bottomMenuLayout = bottomMenuLayout;
      this.btnCancel = btnCancel;
      this.containerDetail = containerDetail;
      this.ivMediaSelect = ivMediaSelect;
      this.ivReturn = ivReturn;
      this.ivSelectAll = ivSelectAll;
      this.loading = loading;
      this.tabLayoutCategory = tabLayoutCategory;
      this.titleBarLayout = titleBarLayout;
      this.titleSelectLayout = titleSelectLayout;
      this.tvCollect = tvCollect;
      this.tvDelete = tvDelete;
      this.tvMediaEmpty = tvMediaEmpty;
      this.tvSelectNum = tvSelectNum;
      this.viewpagerMedia = viewpagerMedia;
   }

   /**
    * Each lookup is nested inside the null check of the one before it, so the first missing view
    * ends the search. The root must be a RelativeLayout, or the cast on success throws
    * ClassCastException.
    */
   public static AlbumActivityBinding bind(View view) {
      // id is reassigned before every lookup. When a check fails, it still holds the ID of the
      // view that was missing, and the exception message uses it.
      int id = R.id.bottom_menu_layout;
      ConstraintLayout constraintLayout = (ConstraintLayout)view.findViewById(id);

      if (constraintLayout != null) {
         id = R.id.btn_cancel;
         Button button = (Button)view.findViewById(id);

         if (button != null) {
            id = R.id.container_detail;
            FrameLayout frameLayout = (FrameLayout)view.findViewById(id);

            if (frameLayout != null) {
               id = R.id.iv_media_select;
               ImageView imageView1 = (ImageView)view.findViewById(id);

               if (imageView1 != null) {
                  id = R.id.iv_return;
                  ImageView imageView2 = (ImageView)view.findViewById(id);

                  if (imageView2 != null) {
                     id = R.id.iv_select_all;
                     ImageView imageView3 = (ImageView)view.findViewById(id);

                     if (imageView3 != null) {
                        id = R.id.loading;
                        ProgressBar progressBar = (ProgressBar)view.findViewById(id);

                        if (progressBar != null) {
                           id = R.id.tab_layout_category;
                           TabLayout tabLayout = (TabLayout)view.findViewById(id);

                           if (tabLayout != null) {
                              id = R.id.title_bar_layout;
                              RelativeLayout relativeLayout1 = (RelativeLayout)view.findViewById(id);

                              if (relativeLayout1 != null) {
                                 id = R.id.title_select_layout;
                                 RelativeLayout relativeLayout2 = (RelativeLayout)view.findViewById(id);

                                 if (relativeLayout2 != null) {
                                    id = R.id.tv_collect;
                                    AppCompatTextView appCompatTextView2 = (AppCompatTextView)view.findViewById(id);

                                    if (appCompatTextView2 != null) {
                                       id = R.id.tv_delete;
                                       AppCompatTextView appCompatTextView1 = (AppCompatTextView)view.findViewById(id);

                                       if (appCompatTextView1 != null) {
                                          id = R.id.tv_media_empty;
                                          AppCompatTextView appCompatTextView3 = (AppCompatTextView)view.findViewById(id);

                                          if (appCompatTextView3 != null) {
                                             id = R.id.tv_select_num;
                                             TextView textView = (TextView)view.findViewById(id);

                                             if (textView != null) {
                                                id = R.id.viewpager_media;
                                                HackyViewPager hackyViewPager = (HackyViewPager)view.findViewById(id);

                                                // Only the last lookup reaches the constructor.
                                                // Every failed check falls through to the throw
                                                // below.
                                                if (hackyViewPager != null)
                                                   return new AlbumActivityBinding((RelativeLayout)view, constraintLayout, button, frameLayout, imageView1, imageView2, imageView3, progressBar, tabLayout, relativeLayout1, relativeLayout2, appCompatTextView2, appCompatTextView1, appCompatTextView3, textView, hackyViewPager);
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      // Converts the numeric ID of the first missing view into its resource name, so the message
      // names the view rather than a bare integer.
      String missingId = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   /**
    * Inflates with no parent and without attaching, so the caller must add getRootView to a
    * hierarchy itself.
    */
   public static AlbumActivityBinding inflate(LayoutInflater inflater) {
      return inflateInto(inflater, null, false);
   }

   public static AlbumActivityBinding inflateInto(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Always inflates with attach set to false. With true, inflate would return the parent
      // rather than the layout root, and bind would search the wrong view and cast the parent.
      View view = inflater.inflate(R.layout.album_activity, parent, false);
      // Attaching is done by hand here after inflation. The parent must therefore be non-null
      // whenever attachToParent is true, or addView throws NullPointerException.
      if (attachToParent)
         parent.addView(view);
      return bind(view);
   }

   public RelativeLayout getRootView() {
      return this.rootView;
   }
}
