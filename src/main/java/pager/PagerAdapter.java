/*
 * Abstract base for the pages a ViewPager shows. Subclasses supply the count, create and destroy
 * page objects, match views to them and save or restore state. The base keeps a DataSetObservable
 * that outside observers join and leave.
 */
package pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
   private final DataSetObservable observable;
   private DataSetObserver observer;

   
   public PagerAdapter() {
      observable = new DataSetObservable();
   }

   public abstract int getCount();

   public abstract Object instantiateItem(ViewGroup container, int position);

   public abstract void destroyItem(ViewGroup container, int position, Object object);

   public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

   public abstract void startUpdate(ViewGroup container);

   public abstract void finishUpdate(ViewGroup container);

   public abstract boolean isViewFromObject(View view, Object object);

   public abstract Parcelable saveState();

   public abstract void restoreState(Parcelable state, ClassLoader loader);

   /**
    * By default every position takes a width fraction of 1, a full page.
    */
   public float getPageWidth(int position) {
      return 1;
   }

   public abstract CharSequence getPageTitle(int position);

   /**
    * Returns -1 for every object unless a subclass overrides it.
    */
   public int getItemPosition(Object object) {
      return -1;
   }
   
   public void registerDataSetObserver(DataSetObserver observer) {
      observable.registerObserver(observer);
   }

   public void unregisterDataSetObserver(DataSetObserver observer) {
      observable.unregisterObserver(observer);
   }

   /**
    * Package-private setter for the single observer field, written under the adapter's lock. This
    * observer is separate from those registered on the observable.
    */
   void setViewPagerObserver(DataSetObserver newObserver) {
      synchronized (this) {
         observer = newObserver;
      }
   }
}
