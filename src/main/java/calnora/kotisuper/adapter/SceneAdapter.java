/*
 * Lays out scenes in rows of up to four buttons: each list element is one row's List<HiScene>, and
 * the button at index i shows scene i's name. A click passes three global checks in order
 * (connection, registration, then that no scene progress dialog is showing) and only then sends
 * the scene id as an empty message to the handler given by setHandler. The first two failures show
 * a long toast; the third is ignored silently. Rows are inflated fresh on every getView call.
 */
package calnora.kotisuper.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.ScreenUtil;

public class SceneAdapter extends BaseAdapter {
	private static final String TAG = "SceneAdapter";
	/**
	 * Each inner list is one row; its size, 1 to 4, decides how many buttons get a name.
	 */
	private List<List<HiScene>> mList;
	private Context mContext;
	public static final int SCENE_EXCUTING = 101;
	public static final int SCENE_EXCUTED = 102;
	public Handler mSceneHandler;
	
	
	public SceneAdapter(Context context, List<List<HiScene>> list) {
		this.mContext = context;
		this.mList = list;
	}
	
	/**
	 * Must be called before any button is clicked; without it a click sends nothing.
	 */
	public void setHandler(Handler handler) {
		mSceneHandler = handler;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	String sceneName = "";
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Final so the click listeners below can read this row's scenes when they fire.
		final List<HiScene> list = mList.get(position);
		SceneItem sceneItem = new SceneItem(); 
		View view = LayoutInflater.from(mContext).inflate(R.layout.subscene_listview_item, null);
		
		sceneItem.listViewLL = (LinearLayout) view.findViewById(R.id.subscene_listview_ll);
		sceneItem.btnOne = (Button) view.findViewById(R.id.scene_OneBT);
		sceneItem.btnTwo = (Button) view.findViewById(R.id.scene_TwoBT);
		sceneItem.btnThree = (Button) view.findViewById(R.id.scene_ThreeBT);
		sceneItem.btnFour = (Button) view.findViewById(R.id.scene_FourBT);
		
		// Sizes are in raw pixels; the cast drops any fraction.
		sceneItem.btnOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
		sceneItem.btnTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
		sceneItem.btnThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
		sceneItem.btnFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
		
		view.setTag(sceneItem);
		
		// Row height: SCREEN_HEIGHT 1440 gives 186 px, 720 gives 93.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Parameter.SCREEN_HEIGHT * 186 / 1440);
		sceneItem.listViewLL.setLayoutParams(lp);
		// The four listeners are identical except for the index, 0 to 3, of the scene they send.
		sceneItem.btnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (KotiSuperApllication.isConnection) {
					if (KotiSuperApllication.isRegistried) {
						// While the scene progress dialog is shown, clicks are dropped without any
						// feedback.
						if (!Parameter.isSceneProcessDialogShow){
							try {
								// scene_id is parsed from text; a non-numeric id, an index past
								// the list's end or an unset handler throws here and is only
								// printed, so no message goes out.
								int sceneId = Integer.valueOf(list.get(0).scene_id);
								// The scene id becomes the message's what field, so the handler
								// tells scenes apart by that number; e.g. id 5 arrives as what ==
								// 5.
								mSceneHandler.sendEmptyMessage(sceneId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// Not registered: a long toast explains and no message is sent.
						String str = mContext.getResources().getString(R.string.no_register);
						Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
					}
				} else {
					// Connection is checked first, so an unconnected device shows only this toast
					// even if it is also unregistered.
					String str = mContext.getResources().getString(R.string.no_connection);
					Toast.makeText(mContext, str,Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		sceneItem.btnTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (KotiSuperApllication.isConnection) {
					if (KotiSuperApllication.isRegistried) {
						if (!Parameter.isSceneProcessDialogShow){
							try {
								int sceneId = Integer.valueOf(list.get(1).scene_id);
								mSceneHandler.sendEmptyMessage(sceneId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						String str = mContext.getResources().getString(R.string.no_register);
						Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
					}
				} else {
					String str = mContext.getResources().getString(R.string.no_connection);
					Toast.makeText(mContext, str,Toast.LENGTH_LONG).show();
				}
			}
		});
		sceneItem.btnThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (KotiSuperApllication.isConnection) {
					if (KotiSuperApllication.isRegistried) {
						if (!Parameter.isSceneProcessDialogShow){
							try {
								int sceneId = Integer.valueOf(list.get(2).scene_id);
								mSceneHandler.sendEmptyMessage(sceneId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						String str = mContext.getResources().getString(R.string.no_register);
						Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
					}
				} else {
					String str = mContext.getResources().getString(R.string.no_connection);
					Toast.makeText(mContext, str,Toast.LENGTH_LONG).show();
				}
			}
		});
		
		sceneItem.btnFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (KotiSuperApllication.isConnection) {
					if (KotiSuperApllication.isRegistried) {
						if (!Parameter.isSceneProcessDialogShow){
							try {
								int sceneId = Integer.valueOf(list.get(3).scene_id);
								mSceneHandler.sendEmptyMessage(sceneId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						String str = mContext.getResources().getString(R.string.no_register);
						Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
					}
				} else {
					String str = mContext.getResources().getString(R.string.no_connection);
					Toast.makeText(mContext, str,Toast.LENGTH_LONG).show();
				}
			}
		});
		
		//设置按钮位置与大小
		ScreenUtil.setllViewSizeInScreen(sceneItem.btnOne, 448, 144);
		ScreenUtil.setllViewSizeInScreen(sceneItem.btnTwo, 448, 144);
		ScreenUtil.setllViewSizeInScreen(sceneItem.btnThree, 448, 144);
		ScreenUtil.setllViewSizeInScreen(sceneItem.btnFour, 448, 144);
		// Left padding scales with screen width: 2048 px gives 130, 1024 gives 65, rounded down.
		sceneItem.btnOne.setPadding(Parameter.SCREEN_WIDTH * 130 / 2048, 0, 0, 0);
		sceneItem.btnTwo.setPadding(Parameter.SCREEN_WIDTH * 130 / 2048, 0, 0, 0);
		sceneItem.btnThree.setPadding(Parameter.SCREEN_WIDTH * 130 / 2048, 0, 0, 0);
		sceneItem.btnFour.setPadding(Parameter.SCREEN_WIDTH * 130 / 2048, 0, 0, 0);


		// Only buttons for existing scenes get text and become visible; the rest keep the layout's
		// settings, and a list of 0 or more than 4 scenes matches no branch, leaving all four
		// untouched.
		if (list.size() == 4) {
			sceneItem.btnOne.setText(list.get(0).name);
			sceneItem.btnOne.setVisibility(View.VISIBLE);
			sceneItem.btnTwo.setText(list.get(1).name);
			sceneItem.btnTwo.setVisibility(View.VISIBLE);
			sceneItem.btnThree.setText(list.get(2).name);
			sceneItem.btnThree.setVisibility(View.VISIBLE);
			sceneItem.btnFour.setText(list.get(3).name);
			sceneItem.btnFour.setVisibility(View.VISIBLE);
		} else if (list.size() == 3) {
			sceneItem.btnOne.setText(list.get(0).name);
			sceneItem.btnOne.setVisibility(View.VISIBLE);
			sceneItem.btnTwo.setText(list.get(1).name);
			sceneItem.btnTwo.setVisibility(View.VISIBLE);
			sceneItem.btnThree.setText(list.get(2).name);
			sceneItem.btnThree.setVisibility(View.VISIBLE);
		} else if (list.size() == 2) {
			sceneItem.btnOne.setText(list.get(0).name);
			sceneItem.btnOne.setVisibility(View.VISIBLE);
			sceneItem.btnTwo.setText(list.get(1).name);
			sceneItem.btnTwo.setVisibility(View.VISIBLE);
		} else if (list.size() == 1) {
			sceneItem.btnOne.setText(list.get(0).name);
			sceneItem.btnOne.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	
	/**
	 * Holds the row's views and is set as the row tag; getView builds a new one each time.
	 */
	class SceneItem{
		LinearLayout listViewLL;
		Button btnOne;
		Button btnTwo;
		Button btnThree;
		Button btnFour;
	}

	
}
