/*
 * Pages through a list of exercises for a ViewPager, with one ExcireseVh fragment per exercise.
 * Every page fragment is cached by position in mViews, both when getItem creates it and when the
 * fragment manager returns one in instantiateItem, so setSelected can reach the page for an
 * exercise. Each page keeps its exercise, position flags and show-answer flag in its arguments
 * Bundle and reads them back in onCreateView. It then renders the options through an
 * ExcriseOptionAdapter into a LinearLayout. Tapping an option sets a tentative selection, and
 * setSubSelected commits it and reveals the explanation.
 */
package com.solbevik.mooc.ui.main.level.work;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Excrice;
import com.solbevik.mooc.support.util.SMLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ExcriseAdapter extends FragmentPagerAdapter {
	/**
	 * Maps position to page; filled by getItem and instantiateItem and read by setSelected.
	 */
	public Hashtable<Integer,ExcireseVh> mViews=new  Hashtable<Integer,ExcireseVh>();
	protected List<Excrice> excriceList;
	protected View.OnClickListener onClickListener;
	/**
	 * Copied onto every page that getItem returns.
	 */
	protected Boolean showCorrectFlag=false;

	public ExcriseAdapter(boolean showCorrectFlag,List<Excrice> excriceList,View.OnClickListener onClickListener,FragmentManager fm)
	{
		super(fm);
		this.showCorrectFlag=showCorrectFlag;
		this.excriceList = excriceList;
		this.onClickListener=onClickListener;
	}
	public ExcriseAdapter(List<Excrice> excriceList,View.OnClickListener onClickListener,FragmentManager fm)
	{
		this(false,excriceList,onClickListener,fm);
	}

	/**
	 * Stores the selection on the exercise, then commits it on the cached page of every position
	 * whose exercise is equal, which also turns answer display on for that page. Such a position
	 * must already be in mViews, because a missing entry returns null here.
	 */
	public void setSelected(Excrice excrice,int selected)
	{
		excrice.setSelected(selected);
		SMLogger.i("omg", "setSelected  is  " + selected);
		for(int i=0;i<excriceList.size();i++)
		{
			if(excrice.equals(excriceList.get(i)))
			{
				mViews.get(i).setSubSelected(selected);
			}
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return excriceList==null?0:excriceList.size();
	}

	@Override
	public Fragment getItem(int position) {
		ExcireseVh vh;
		// A cached page is reused as is, and only receives the current flag.
		if(mViews.containsKey(position)){
			vh=mViews.get(position);
			vh.setShowCorrectFlag(showCorrectFlag);
		}else {
			Excrice excrice = excriceList.get(position);
			vh = new ExcireseVh();
			// nextFlag is 1 on the last position and -1 elsewhere. With 5 exercises, positions 0
			// to 3 get -1 and position 4 gets 1. The last argument is 1 only for position 0.
			int nextFlag=position < getCount() - 1?-1:1;
			vh.init(excrice, onClickListener,nextFlag,(position == 0 ? 1 : 0));
			vh.setShowCorrectFlag(showCorrectFlag);
			mViews.put(position, vh);
		}
		return vh;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page the fragment manager restored (e.g. after rotation) skips getItem, so it is cached
		// here too.
		Object page = super.instantiateItem(container, position);
		// The cast holds because getItem creates only ExcireseVh pages.
		mViews.put(position, (ExcireseVh) page);
		return page;
	}
 	/**
 	 * One exercise page. Its state lives both in fields and in the arguments Bundle, so a fragment
 	 * recreated by the system can rebuild itself in onCreateView.
 	 */
 	public static class ExcireseVh extends Fragment {
		public static final String SHOW_CORRECT="SHOW_CORRECT";
		public static final String HAS_NEXT="HAS_NEXT";
		public static final String IS_FIRST="IS_FIRST";
		public static final String EXERCIRSE="EXERCIRSE";
		protected View.OnClickListener onClickListener;
		@InjectView(R.id.excrice_title_tv) protected TextView mTitleTv;
		@InjectView(R.id.excrise_option_lv) protected LinearLayout mOptionsLv;
		@InjectView(R.id.excrice_explain_ll) protected View mExplainll;
		@InjectView(R.id.excrice_explain_tv) protected TextView mExplainTv;
		@InjectView(R.id.excrise_pre_btn) protected TextView mPreBtn;
		@InjectView(R.id.excrise_next_btn) protected TextView mNextBtn;
		/**
		 * Created by the first render that has views and re-initialised on later renders.
		 */
		ExcriseOptionAdapter adapter;
		/**
		 * 1 on the last page and -1 otherwise, as set by getItem.
		 */
		protected int hasNext;
		/**
		 * 1 on the first page and 0 otherwise.
		 */
		protected int isFirst;
		protected Excrice excrice;
		/**
		 * Clicks are ignored while answers are shown. The option index comes from the clicked
		 * view's tag, which must be an Integer, and becomes the tentative selection. Only the
		 * first pick, while the stored value is still negative, re-renders the whole page so the
		 * submit button turns from gray to blue. Every pick then refreshes the options once the
		 * adapter exists.
		 */
		protected View.OnClickListener mOptionSelector=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SMLogger.e("omg","option select __ showCorrectFlag:"+showCorrectFlag);
				if(!showCorrectFlag){
					SMLogger.i("omg", "set select " + v.getTag());
					if (excrice.getTmpSelected() < 0) {
						excrice.setTmpSelected((Integer) v.getTag());
						renderShowCorrect();
					} else {
						excrice.setTmpSelected((Integer) v.getTag());
					}
					if (adapter != null) {
						SMLogger.e("omg", "notifyDataSetChanged ");
						refresh();
					}
				}
			}
		};

		/**
		 * Commits the selection and forces answers on. renderShowCorrect runs again here so the
		 * page redraws even when the flag was already true and setShowCorrectFlag skipped its
		 * render.
		 */
		public void setSubSelected(int selected)
		{
			excrice.setSelected(selected);
			SMLogger.e("omg","setSubSelected "+excrice.getTitle()+":"+excrice.getTmpSelected()+":"+excrice.getSelected()+":");
			setShowCorrectFlag(true);
			renderShowCorrect();
		}

		public boolean isShowCorrectFlag() {
			return showCorrectFlag;
		}

		/**
		 * Read by the option click handler and render, and restored from the arguments in
		 * onCreateView.
		 */
		boolean showCorrectFlag=false;
		/**
		 * Writes the flag into the arguments so onCreateView restores it, but re-renders only when
		 * the value changes. When there are no arguments, the new Bundle is never attached and the
		 * flag lives only in the field. getItem calls init first, so arguments exist by the time
		 * it runs.
		 */
		public void setShowCorrectFlag(boolean showCorrectFlag) {
			Bundle bundle=getArguments();
			if(bundle==null)
				bundle=new Bundle();
			bundle.putBoolean(SHOW_CORRECT,showCorrectFlag);
			if(this.showCorrectFlag!=showCorrectFlag) {
				this.showCorrectFlag = showCorrectFlag;
				renderShowCorrect();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}else{
				this.showCorrectFlag=showCorrectFlag;
			}
		}

		/**
		 * onCreateView reads the exercise and both flags back from these arguments, so this must
		 * run before the page is shown; getItem calls it only on a new fragment. The click
		 * listener is not stored in the Bundle.
		 */
		public void init(Excrice excrice,View.OnClickListener onClickListener, int positionType,int isFirst){
			this.onClickListener=onClickListener;
			this.excrice=excrice;
			this.hasNext=positionType;
			this.isFirst=isFirst;
			Bundle bundle= getArguments();
			if(bundle==null)
				bundle=new Bundle();
			bundle.putSerializable(EXERCIRSE,excrice);
			bundle.putInt(IS_FIRST,isFirst);
			bundle.putInt(HAS_NEXT, hasNext);
			setArguments(bundle);
		}

		public void refresh(){
			render(excrice);
		}

		/**
		 * Does nothing until the views are injected. The first call builds the option adapter and
		 * adds a new view per option. Later calls re-init the adapter and hand existing rows back
		 * to getView for reuse. For example, with 4 old rows and 5 options, 4 rows are reused and
		 * the adapter creates the fifth.
		 */
		public void render(Excrice excrice) {
			this.excrice=excrice;
			if(mTitleTv!=null) {
				mTitleTv.setText(excrice.getTitle());
				if(adapter!=null) {
					SMLogger.i("omg","refresh "+excrice.getTitle()+":"+excrice.getTmpSelected()+":"+excrice.getSelected()+":"+showCorrectFlag);
					adapter.init(excrice,showCorrectFlag,mOptionSelector);
					List<View> views=new ArrayList<View>();
					for(int i=0;i<mOptionsLv.getChildCount();i++)
					{
						View view=mOptionsLv.getChildAt(i);
						views.add(view);
					}
					// Children are collected before removeAllViews so they can be passed back as
					// reusable views.
					mOptionsLv.removeAllViews();
					for (int i = 0; i < adapter.getCount(); i++) {
						View view = null;
						if (i < views.size()) {
							view = views.get(i);
						}
						mOptionsLv.addView(adapter.getView(i, view, mOptionsLv));
					}
				}else {
					mOptionsLv.removeAllViews();
					adapter = new ExcriseOptionAdapter(excrice,showCorrectFlag,mOptionSelector);
					for (int i = 0; i < adapter.getCount(); i++)
						mOptionsLv.addView(adapter.getView(i, null,mOptionsLv ));
				}

			}
		}



		/**
		 * Re-renders the options, then sets the explanation and the next button. With answers
		 * shown, the explanation is visible and the button reads the activity's next text on the
		 * last page, or the fixed next-question label elsewhere. Otherwise, the explanation is
		 * hidden and the button shows the submit label, gray before any tentative pick and blue
		 * after one.
		 */
		public void renderShowCorrect(){
			if(mExplainll!=null) //在页面之前元素为空
			{
				render(excrice);
				if(showCorrectFlag){
					mExplainll.setVisibility(View.VISIBLE);
					mExplainTv.setText(Html.fromHtml(excrice.getExplanation()));
					if (hasNext == 1) {
						mNextBtn.setBackgroundResource(R.drawable.select_bg_blue);
						// The host activity must be an ExerciseActivity.
						mNextBtn.setText(((ExerciseActivity)getActivity()).getNextText());
					} else {
						mNextBtn.setBackgroundResource(R.drawable.select_bg_blue);
						mNextBtn.setText("下一题");
					}
				}else{
					if (excrice.getTmpSelected()<0) {
						mNextBtn.setBackgroundResource(R.drawable.shape_bg_gray);
						mNextBtn.setText("提 交");
						mExplainll.setVisibility(View.INVISIBLE);
					}else{
						mNextBtn.setBackgroundResource(R.drawable.select_bg_blue);
						mNextBtn.setText("提 交");
						mExplainll.setVisibility(View.INVISIBLE);
					}
				}
				// The previous button is only ever hidden here, never made visible again.
				if(isFirst==1){
					mPreBtn.setVisibility(View.INVISIBLE);
				}
				// Tags the next button with the current exercise, which the shared click listener
				// can read through getTag.
				mNextBtn.setTag(excrice);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			// Inflated with the application context and no parent, so the root's layout params
			// from the XML are not applied.
			View view = LayoutInflater.from(NeolionApplication.getAppContext()).inflate(R.layout.view_level_excrise,null);
			// Fields are overwritten from the arguments, so a recreated fragment ends up in the
			// same state as a freshly initialised one.
			excrice= (Excrice) getArguments().getSerializable(EXERCIRSE);
			hasNext=getArguments().getInt(HAS_NEXT);
			isFirst=getArguments().getInt(IS_FIRST);
			showCorrectFlag=getArguments().getBoolean(SHOW_CORRECT);
			// A recreated page has no listener, so it takes the activity's listener; the host must
			// be an ExerciseActivity.
			if(onClickListener==null)
				onClickListener=((ExerciseActivity)getActivity()).onClickListener;
			ButterKnife.inject(this, view);
			mPreBtn.setOnClickListener(onClickListener);
			mNextBtn.setOnClickListener(onClickListener);
			// render builds the option adapter first, then renderShowCorrect renders again with it
			// in place and sets up the buttons.
			render(excrice);
			renderShowCorrect();
			return view;
		}
	}

}
