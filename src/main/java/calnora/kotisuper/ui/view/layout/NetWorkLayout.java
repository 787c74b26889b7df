/*
 * Shows the gateway list on the system settings screen and lets the user bind or unbind each
 * gateway. Gateways found by an SSDP/UPnP search are merged with those already bound in
 * Parameter.gatewayMap. A search runs on a worker thread for at most 5 seconds, while
 * deviceSearchResponseReceived collects responders into gateWayList; stopSearch then merges and
 * redraws. Binding downloads the gateway's database over FTP and reports to the owner's handler as
 * message 4 (progress), 5 (bound) or 3 (failed); on success the gateway is saved to gatewayMap and
 * the "localsets" preferences. gateWayList, editGateWay and the static Parameter fields are
 * touched from the UI, search and download threads.
 */
package calnora.kotisuper.ui.view.layout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.download.DownloadManage;
import calnora.kotisuper.download2.FTP;
import calnora.kotisuper.download2.FTP.DownLoadProgressListener;
import calnora.kotisuper.macro.FilePath;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.SaveLocalDataSharePre;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.net.UDPControllSocket;
import calnora.kotisuper.ui.activity.DefenceSetting;
import calnora.kotisuper.ui.activity.SystemSetting;
import calnora.kotisuper.utils.FileUtil;
import calnora.kotisuper.utils.MD5Util;
import calnora.kotisuper.utils.Utils;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import velsato.android.base.util.NullUtils;

public class NetWorkLayout extends FrameLayout implements View.OnClickListener,SearchResponseListener{
	private String TAG = "NetWorkLayout";
	private SystemSetting mContext;
	private FrameLayout mLayout;
	private Button mSearchBtn;
	private ListView iplist;
	private TextView tiptv;
	private GateWayListAdapter gateWayListAdapter;
	private Handler handler;
	private Handler loadHandler;
	private long startTime;
	/**
	 * Static, so shared by every instance; the search thread polls it every 50 ms and ends early
	 * when it is true, and stopSearch resets it to false.
	 */
	public static boolean stopFlag = false;
	/**
	 * Backs the adapter; holds both bound gateways (isadded true, row shows the exit button) and
	 * unbound ones found by the search.
	 */
	private ArrayList<GateWay> gateWayList = new ArrayList<GateWay>();
	private boolean isClearGateWayList =false;
	/**
	 * The gateway being bound: set on an add click, read by the download callbacks, and set to
	 * null again on unbind.
	 */
	GateWay editGateWay;
	private  DownloadManage mDownloadManage;
	private LinearLayout mSearchLayout ;
	public static final int DEFENCE_SET = 6;

	public NetWorkLayout(Context context) {
		super(context);
	}

	/**
	 * Fills gateWayList from gatewayMap and registers for search responses, but inflates no views
	 * and sets no mContext, so methods that use the list view, search layout or adapter don't
	 * apply to an instance built this way.
	 */
	public NetWorkLayout(Context context, Context baseContext) {
		super(context);
		initLoading();
		ControlPoint.getSingleTongle().addSearchResponseListener(this);
	}
	
	/**
	 * Falls back to Parameter.mEditGateWay only when nothing is selected here and the app has no
	 * connection; otherwise it may return null.
	 */
	public GateWay getEditGateWay(){
		if(null==editGateWay&&KotiSuperApllication.connectionType == Parameter.NO_CONNECTION){
			editGateWay = Parameter.mEditGateWay;
		}
		return editGateWay;
	}

	/**
	 * Registering as search listener is what routes every SSDP response to
	 * deviceSearchResponseReceived.
	 */
	public NetWorkLayout(SystemSetting context) {
		super(context);
		mContext = context;
		mLayout = (FrameLayout) FrameLayout.inflate(mContext,R.layout.infonetworks, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mLayout, params);
		init();
		ControlPoint.getSingleTongle().addSearchResponseListener(this);
	}

	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	
	public void setLoadHandler(Handler loadhandler){
		this.loadHandler=loadhandler;
	}
	
	public void setLvVisiable(int visiablity){
		iplist.setVisibility(visiablity);
	}
	
	/**
	 * Passing true unbinds and removes every bound gateway at once; false only stores the flag.
	 */
	public void setClearValue(boolean value){
		isClearGateWayList=value;
		if(isClearGateWayList){
			clearData();
		}
	}
	//初始化
	private void init() {
		Log.i("aa", "Parameter.windowsH = "+Parameter.windowsH+"Parameter.windowsW"+Parameter.windowsW);
		// Only an empty list is seeded, so calling init again never duplicates entries; seeded
		// gateways are marked bound.
		if(gateWayList.size() == 0){
			for (Map.Entry<String, GateWay> localEntry : Parameter.gatewayMap.entrySet()) {
				localEntry.getValue().isadded = true;
				gateWayList.add(localEntry.getValue());
			}
		}
		
		tiptv = (TextView) findViewById(R.id.network_tip_tv);
		mSearchLayout = (LinearLayout) mLayout.findViewById(R.id.search_layout);
		iplist = (ListView) mLayout.findViewById(R.id.list_lv);
		gateWayListAdapter = new GateWayListAdapter();
		iplist.setAdapter(gateWayListAdapter);
		mSearchLayout.setOnClickListener(this);
	}
	

	//清空gateWayList里的数据
	private void clearData(){
		// Each bound gateway gets the same reset as a single unbind click. It is then appended
		// again with isadded false, so the loop meets it once more but skips it; the final clear
		// empties the list anyway.
		isClearGateWayList=false;
		for(int i=0;i<gateWayList.size();i++){
			GateWay gateway =gateWayList.get(i);
			if(gateway.isadded){
				Parameter.SP_HOST_PASS = "";
				Parameter.FIRST_CLICK=true;
				editGateWay=null;
				Parameter.mEditGateWay=editGateWay;
				gateway.isadded=false;
				delGateway(gateway);
				gateWayList.add(gateway);
			}
		}
		gateWayList.clear();
		gateWayListAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Appends without checking for existing entries, so it relies on the list being empty, as it
	 * is in the constructor.
	 */
	public void initLoading(){
		for (Map.Entry<String, GateWay> localEntry : Parameter.gatewayMap
				.entrySet()) {
			localEntry.getValue().isadded = true;
			gateWayList.add(localEntry.getValue());
		}
	}
	//是否显示提示信息
	private void isShowTip(){
		// tiptv is null when no layout was inflated, hence the check.
		if(tiptv!=null){
			if(gateWayList.size()==0){
				tiptv.setVisibility(View.VISIBLE);
			}else{
				tiptv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_layout:
			// Discovery only runs on the local network, so without Wi-Fi the user just gets a
			// toast; otherwise message 0 goes to the owner's handler rather than searching here.
			boolean isWifiConnected = Utils.getWifiConnectState(mContext);
			if(isWifiConnected){
				handler.sendEmptyMessage(0);
			}else{
				Toast.makeText(mContext, "请打开WIFI网络后再试", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}




	/**
	 * Merges search results with the bound gateways. A stored gateway equal to a result (by
	 * GateWay.equals) marks that result bound, takes its fresh IP, name and remoteTag, and is
	 * persisted again. A stored gateway with no match is appended, so bound but offline gateways
	 * stay listed. The list is then sorted.
	 */
	private void compareList(HashMap<String,GateWay> localGatewayMap,ArrayList<GateWay> remoteGateWayList){
		boolean isRemoteHave = false;
		//遍历本地构造的网关名单
		for (Map.Entry<String, GateWay> localEntry : localGatewayMap.entrySet()) {
			int size = remoteGateWayList.size();
			isRemoteHave = false;
			//找到当前网关中，发现的那台设备,标记isadded
			for(int i = 0; i<size; i++){
				//在搜索的中找到本地已经绑定的GateWay
				if(localEntry.getValue().equals(remoteGateWayList.get(i))){
					isRemoteHave = true;
					GateWay remoteGateWay = remoteGateWayList.get(i);
					remoteGateWay.isadded = true;
					localEntry.getValue().localIp = remoteGateWay.localIp;
					localEntry.getValue().name = remoteGateWay.name;
					localEntry.getValue().remoteTag = remoteGateWay.remoteTag;
					//更新本地存储的sp
					SharedPreferences sp = mContext.getSharedPreferences("localsets",Context.MODE_WORLD_WRITEABLE);
					Editor editor = sp.edit();
					//如果是当前正在使用的网关,同时更新
					if(localEntry.getValue().equals(Parameter.curServer)){
						Parameter.curServer.name = localEntry.getValue().name;
						Parameter.curServer.localIp = localEntry.getValue().localIp;
						Parameter.curServer.remoteTag = localEntry.getValue().remoteTag;
						editor.putString("serverIp", Parameter.curServer.toString());
					}
					editor.putString(localEntry.getKey(), localEntry.getValue().toString());
					editor.commit();
					// Stop at the first match: a stored gateway updates at most one result.
					break;
				}
			}
			//本地有，搜索中没有发现这台设备，也加入列表
			if(!isRemoteHave){
				remoteGateWayList.add(localEntry.getValue());
			}
		}
		// A bound gateway compared with an unbound one yields -1, and the reverse yields 1, so
		// bound rows sort ahead.
		Collections.sort(remoteGateWayList,new Comparator<GateWay>() {
			@Override
			public int compare(GateWay o1, GateWay o2) {
				int value = 1;
				if(o1.isadded&&o2.isadded){
					value =  0;
				}else if((!o1.isadded)&& o2.isadded){
					value =  1;
				}else{
					value =  -1;
				}
				return value;
			}
		});
	}
	
	/**
	 * Starts discovery on a new thread and waits there. The loop has no normal exit: it ends by
	 * throwing once stopFlag is set or 5000 ms have passed since startTime. The catch stops the
	 * control point and sends message 1, so an exception from upnp() ends the search the same way.
	 */
	public void    search(){
			  startTime = System.currentTimeMillis(); 
			  new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						NetWorkLayout.this.upnp();
						boolean flag = true;
						Log.i(TAG, "00stopFlag=="+stopFlag);
						while(flag){
							if(stopFlag)
							{
								throw new Exception();
							}
							if((System.currentTimeMillis() - startTime)>5000){
								throw new Exception();
							}
							Thread.sleep(50);
						}
					} catch (Exception e) {
						if (ControlPoint.getSingleTongle() != null) {
							ControlPoint.getSingleTongle().stop();
							handler.sendEmptyMessage(1);
						}
						e.printStackTrace();
					}
				}
			}).start();
	  }

	public void setStopFlagValue(boolean value){
		this.stopFlag = value;
	}
	/**
	 * Finds the map key by a linear scan comparing values with equals; i only feeds the log. If
	 * nothing matches, key stays null and nothing is deleted.
	 */
	void delGateway(GateWay gateway) {
		String key  = null;
		GateWay val = null;
		int i = 0;
        for (Iterator<Map.Entry<String, GateWay>> iter = Parameter.gatewayMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, GateWay> entry = iter.next();
            val = entry.getValue();
            i++;
            if(gateway.equals(val)) {
            	Log.i("NetWorkLayout+=",i+"");
            	key = entry.getKey(); 
            	break; 
            } 
        }
       Log.i("NetWorkLayout", "key="+key+",val="+val);
   	   if(NullUtils.isNotEmpty(key)){
   		   delGateWay(key,val);
   	   }
	}

	/**
	 * Removes the gateway from memory and preferences and resets the stored curSensor value of
	 * whatever gateway is current. If the removed gateway is the current one, it also clears the
	 * connection state, broadcasts "notify_message", closes the sockets and reloads DataManage.
	 * The gateway's database file is deleted last in every case.
	 */
	void delGateWay(String key, GateWay val) {
		Parameter.gatewayMap.remove(key);
		delSharedPreValue(key, val);
		if(Parameter.curServer!=null){
			KotiSuperApllication.getInstance()
			.savePreference("curSensor"+ Parameter.curServer.uuid,"0000000");
		}
		if(val.equals(Parameter.curServer)){
			KotiSuperApllication.getInstance().getBaiduTag(mContext);
			//更新设备列表的状态
			Parameter.curServer = null;
			KotiSuperApllication.isConnection = false;
			KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
			Intent intent = new Intent("notify_message");
			mContext.sendBroadcast(intent);
			//关闭socket
			disSocketConnection();
			try {
				DataManage.load();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		FileUtil.delFile("/data/data/calnora.kotisuper/databases/"+FilePath.getDbNameByGateWay(val));
	}
      
	/**
	 * Removes the gateway's own key and its database-file-info key on a background thread;
	 * "serverIp" is removed only for the current gateway.
	 */
	private void delSharedPreValue(final String key,final GateWay val){
		// decided here: delGateWay nulls curServer before the thread runs
		final boolean isCur = val.equals(Parameter.curServer);
		new Thread(){
			@Override
			public void run() {
				SharedPreferences sp = mContext.getSharedPreferences("localsets",Context.MODE_WORLD_WRITEABLE);
				Editor editor = sp.edit();
				editor.remove(key);
				editor.remove(Parameter.getDbFileSpKey(val));
				if(isCur){
					editor.remove("serverIp");
				}
				editor.commit();
			}
		}.start();
	}
	
	/**
	 * Closes the UDP then TCP control sockets off the calling thread; a failure is only logged,
	 * and an exception from the UDP close skips the TCP close.
	 */
	private void disSocketConnection(){
		new Thread(){
			@Override
			public void run() {
				try {
					UDPControllSocket.getInstance().disConnection();
					TCPControllSocket.getInstance().disConnection();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	
	/**
	 * Called by the control point for each SSDP response during a search. A gateway already in the
	 * list is refreshed in place; any other is appended as unbound.
	 */
	@Override
	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
		Log.d(TAG, "deviceSearchResponseReceived");
		String uuid = ssdpPacket.getUuid();
		String name = ssdpPacket.getName();
		String url = ssdpPacket.getRemoteAddress();
		String remoteTag = ssdpPacket.getRemoteControlTag();
		Log.i(TAG, "the uuid is "+uuid+",the remoteTag is "+remoteTag);
		// The uuid later becomes a database file name, so a uuid that would not stay a bare file
		// name is dropped.
		if (!isPlainDbFileName(uuid)) {
			return;
		}
		GateWay gw = new GateWay(uuid, name, url, remoteTag, "invalid", "invalid");
		// contains() uses GateWay.equals, while the update loop below matches on uuid only.
		if (gateWayList.contains(gw)) {
			int size = gateWayList.size();
			for (int i = 0; i < size; i++) {
				if (gateWayList.get(i).uuid.equals(uuid)) {
					gateWayList.get(i).name = name;
					gateWayList.get(i).localIp = url;
					gateWayList.get(i).remoteTag = remoteTag;
				}
			}
		} else {
					gateWayList.add(gw);
		}
	}
	
	/**
	 * Appends ".db" and checks that File.getName() returns the whole string. For example, "abc"
	 * gives "abc.db" and passes; "x/abc" gives "x/abc.db", whose name is "abc.db", so it fails.
	 */
	private static boolean isPlainDbFileName(String uuid) {
		String fileName = uuid + ".db";
		return new File(fileName).getName().equals(fileName);
	}

	//绑定搜索
	public void upnp(){
					ControlPoint.getSingleTongle().start();
					ControlPoint.getSingleTongle().search();
	}
	
	/**
	 * Re-enables the search button and resets stopFlag, so the next search isn't cut short at
	 * once.
	 */
	public void stopSearch(){

		Log.e(TAG, "stopSearch");
		mSearchLayout.setEnabled(true);
		compareList(Parameter.gatewayMap, gateWayList);
		if (ControlPoint.getSingleTongle() != null) {
						ControlPoint.getSingleTongle().stop();
		}
		gateWayListAdapter.notifyDataSetChanged();
		stopFlag = false;

	}
	
	/**
	 * The list is emptied first, so after the merge it holds only this search's responders plus
	 * the stored gateways; the button stays disabled until stopSearch.
	 */
	public void startSearch(){
		gateWayList.clear();
		mSearchLayout.setEnabled(false);
		search();
	}
	
	/**
	 * Merges the same way as stopSearch but leaves the search button and stopFlag untouched.
	 */
	public void stopSearchLoading(){
		compareList(Parameter.gatewayMap, gateWayList);
		if (ControlPoint.getSingleTongle() != null) {
						ControlPoint.getSingleTongle().stop();
		}
		gateWayListAdapter.notifyDataSetChanged();
	}
	/**
	 * Guards downloadSuccess: while one post-download thread runs, a further success call is
	 * dropped.
	 */
	private boolean tmp =false;
	/**
	 * Runs in order: save FTP file info, save the MD5 of the download, copy it into place.
	 * saveCurFileInfo starts its own thread, so only the MD5 and copy steps are ordered.
	 */
	private void downloadSuccess(final GateWay gateWay) {
		if(!tmp){
			tmp = true;
			new Thread(){
				@Override
				public void run() {
					Log.i("aa", "11-downloadSuccess(GateWay gateWay)");
				saveCurFileInfo(gateWay);
				//先保存md5,再进行拷贝
				saveDBMD5(gateWay);
				initData(gateWay);
					tmp = false;
				}
			}.start();
		}
	}

	private void saveCurFileInfo(final GateWay gateWay) {
		new Thread(){
			@Override
			public void run() {
				SharedPreferences sp = mContext.getSharedPreferences("localsets", Context.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putString(Parameter.getDbFileSpKey(gateWay), gateWay.ftpFileInfo).commit();
			}
		}.start();
	}
	
	/**
	 * Stores the MD5 of the freshly downloaded file under uuid + "MD5".
	 */
	public void saveDBMD5(GateWay gateWay){
		String localMD5 = MD5Util.getMd5ByFile(new File("/data/data/calnora.kotisuper/threeDownHost/"+ gateWay.uuid+ ".db"));
		SharedPreferences mPreferences = mContext.getSharedPreferences(
		        "localsets", mContext.MODE_WORLD_READABLE);
		Editor editor = mPreferences.edit();
		editor.putString(gateWay.uuid+"MD5", localMD5);
		editor.commit();
		Log.i(TAG, "22222"+localMD5);
	}
	
	/**
	 * Replaces the gateway's database with the downloaded file, then reloads DataManage so the new
	 * data is read. Any exception is only logged.
	 */
	public void initData(GateWay gateWay) {
			try {
				File file = new File("/data/data/calnora.kotisuper/databases/" + gateWay.uuid + ".db");
				if(file.exists()){
					file.delete();
				}
				String oldPath = "/data/data/calnora.kotisuper/threeDownHost/" + gateWay.uuid + ".db";
				String newPath = "/data/data/calnora.kotisuper/databases/" + gateWay.uuid + ".db";
				FileUtil.copyFile(oldPath, newPath);
				File oldFile= new File(oldPath);
				oldFile.createNewFile();
				File newFile= new File(newPath);
				Log.i(TAG, "oldFile=="+oldFile.length()+":newFile=="+newFile.length());
				oldFile.renameTo(newFile);
				DataManage.load();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public void notifyUpdateData(){
		gateWayListAdapter.notifyDataSetChanged();
	}

	/**
	 * Receives FTP step strings on the download thread. The success step marks editGateWay bound
	 * and broadcasts "remote_bind_update" with TYPE 1. It stores the gateway if needed, sends
	 * message 5 and starts downloadSuccess. The progress step forwards the percentage as message
	 * 4. The three failure steps send message 3.
	 */
	class MyDownLoadProgressListener implements DownLoadProgressListener {
		@Override
        public void onDownLoadProgress(String currentStep, long downProcess,File file) {
        	Log.d(TAG, currentStep);
			   if (currentStep.equals("ftp文件下载成功")) {
				   Log.d(TAG, "-----xiazai--successful");
				   mContext.hideLoding();
				   editGateWay.isadded = true;
				   Intent intent = new Intent("remote_bind_update");
				   intent.putExtra("TYPE", 1);
				   mContext.sendBroadcast(intent);
				    Collections.sort(gateWayList,new Comparator<GateWay>() {
						@Override
						public int compare(GateWay o1, GateWay o2) {
							int value = 1;
							if(o1.isadded&&o2.isadded){
								value =  0;
							}else if((!o1.isadded)&& o2.isadded){
								value =  1;
							}else{
								value =  -1;
							}
							return value;
						}
					});
					// Checks for the uuid as a map key, while new entries go under a key from
					// Parameter.getSpKey().
					if(editGateWay!=null &&!Parameter.gatewayMap.containsKey(editGateWay.uuid)){
						String key = Parameter.getSpKey();
						Log.i("NetWorkLayout", "key="+key);
						Log.i(TAG, "gatewayMap is not contains the uuid of editGateWay "+editGateWay.uuid);
						Parameter.gatewayMap.put(key, editGateWay);
						SharedPreferences sp = mContext.getSharedPreferences("localsets",Context.MODE_WORLD_WRITEABLE);
						Editor editor = sp.edit();
						editor.putString(key, editGateWay.toString());
						editor.commit();
					}else if(editGateWay!=null){
						Log.i(TAG, "gatewayMap is contains the uuid of editGateWay "+editGateWay.uuid);
					}
					handler.sendEmptyMessage(5);
					downloadSuccess(editGateWay);
					Parameter.mEditGateWay = editGateWay;
					// Clearing the stored host password and setting FIRST_CLICK makes the next
					// connection start fresh for the new gateway.
					Parameter.SP_HOST_PASS = "";
					Parameter.FIRST_CLICK=true;
			   }else if(currentStep.equals("ftp文件正在下载")){									
					Log.d(TAG, "-----xiazai---"+downProcess+"%");
					Message msg = new Message();
					msg.what = 4;
					msg.arg1 = (int) downProcess;
					handler.sendMessage(msg);
		       }else if(currentStep.equals("ftp连接失败")||currentStep.equals("ftp上文件不存在")
		    		   ||currentStep.equals("ftp文件下载失败")){
		    	   Log.i("aa", "11-currentStep = "+currentStep);
		    	   handler.sendEmptyMessage(3);
		       } 
		} 
	}
	
    /**
     * A DownloadManage-based bind path. At 100 % it always stores editGateWay under a new key,
     * with no check for an existing entry.
     */
    class DownloadManageImpl extends DownloadManage {
    	GateWay gateWay;
		public DownloadManageImpl(Context context, GateWay gateWay) {
			super(context, gateWay);
			this.gateWay = gateWay;
		}

		@Override
		protected void updateProgress(int progress) {
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = progress;
			handler.sendMessage(msg);
			if(progress==100){
				mContext.hideLoding();
				editGateWay.isadded = true;
				Collections.sort(gateWayList,new Comparator<GateWay>() {
					@Override
					public int compare(GateWay o1, GateWay o2) {
						int value = 1;
						if(o1.isadded&&o2.isadded){
							value =  0;
						}else if((!o1.isadded)&& o2.isadded){
							value =  1;
						}else{
							value =  -1;
						}
						return value;
					}
				});
				String key = Parameter.getSpKey();
				Log.i("NetWorkLayout", "key="+key);
				Parameter.gatewayMap.put(key, editGateWay);
				SharedPreferences sp = mContext.getSharedPreferences("localsets",Context.MODE_WORLD_WRITEABLE);
				Editor editor = sp.edit();
				editor.putString(key, editGateWay.toString());
				editor.commit();
				Parameter.mEditGateWay = editGateWay; 
				handler.sendEmptyMessage(5);
			}
		}

		@Override
		protected void downloadFailed(String msg) {
	    	   handler.sendEmptyMessage(3);
		}

		@Override
		protected void gotoHome() {
			mContext.hideLoding();
		}

		@Override
		protected void gotoHomeAndUpnp() {
			search();
			handler.sendEmptyMessage(3);
		}
    	
    }
    

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        Button mBt_defConrtol;
        Button mBt_addControl;
        TextView mTv_uuid;
        TextView mTv_name;
    }

	private class GateWayListAdapter extends BaseAdapter{
        /**
         * Starts at adapter creation, so a button click within 500 ms of that is ignored too.
         */
        long lastClickTime = System.currentTimeMillis();
		@Override
		public int getCount() {
			return gateWayList.size();
		}

		@Override
		public Object getItem(int position) {
			return gateWayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GateWay gateway = gateWayList.get(position);
			// Showing the tip here ties its visibility to each redraw of the list.
			isShowTip();
			ViewHolder holder;
			if(convertView == null){
			    holder = new ViewHolder();
				convertView = (View) LayoutInflater.from(mContext).inflate(R.layout.addcontrolitem, null);
                holder.mBt_defConrtol = (Button) convertView.findViewById(R.id.defence_set);
                holder.mBt_addControl = (Button) convertView.findViewById(R.id.add_control_bt);
                holder.mTv_uuid = (TextView) convertView.findViewById(R.id.gatewayuuid);
                holder.mTv_name = (TextView) convertView.findViewById(R.id.gatewayname);
                convertView.setTag(holder);
			}else{
                holder = (ViewHolder) convertView.getTag();
            }
			if (gateway != null) {
				holder.mTv_uuid.setText(gateway.uuid);
				holder.mTv_name.setText(gateway.name);
				if(gateway.isadded){
					holder.mBt_addControl.setText(R.string.exit_control);
				}else{
					holder.mBt_addControl.setText(R.string.add_control);
				}

				// The defence button and highlight appear only when the feature is on and this row
				// is the bound, current gateway, matched by uuid.
				if(Parameter.curAlmighty.defence_function&&gateway.isadded&&Parameter.curServer!=null&&gateway.uuid.equals(Parameter.curServer.uuid)){
				    holder.mBt_defConrtol.setVisibility(View.VISIBLE);
                    holder.mTv_uuid.setTextColor(getResources().getColor(R.color.network_selected_master));
                    holder.mTv_name.setTextColor(getResources().getColor(R.color.network_selected_master));
                }else{
				    holder.mBt_defConrtol.setVisibility(View.GONE);
                    holder.mTv_name.setTextColor(getResources().getColor(R.color.white));
                    holder.mTv_uuid.setTextColor(getResources().getColor(R.color.login_edittext_background));
                }
                // Listeners are set on every call because a recycled row may now show a different
                // gateway.
                holder.mBt_defConrtol.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, DefenceSetting.class);
                        mContext.startActivity(intent);
                    }
                });

				holder.mBt_addControl.setOnClickListener(new OnClickListener() {

					@Override
                    public void onClick(View v) {
                        // Debounce: a click at 1000 ms after an accepted one at 700 ms falls
                        // inside 500 ms and does nothing.
                        if(System.currentTimeMillis()-lastClickTime<500){

                        }else{
                            lastClickTime = System.currentTimeMillis();
                        // Binding needs an unbound gateway, fewer than 8 stored gateways and a
                        // safe uuid; with 8 already stored, the click does nothing.
                        if(!gateway.isadded&&Parameter.gatewayMap.size()<8&&isPlainDbFileName(gateway.uuid)){
                            editGateWay = gateway;
                            Parameter.mEditGateWay = editGateWay;
                            if (editGateWay != null) {
                                mContext.showLoding(mContext
                                                .getString(R.string.downing_data), null);
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            FTP ftp = new FTP(gateway.localIp);
                                            // Downloads the remote file "koti.kotix" into
                                            // threeDownHost as <uuid>.db; the listener's callbacks
                                            // run on this new thread.
                                            ftp.downloadSingleFile("koti.kotix", "/data/data/calnora.kotisuper/threeDownHost/", gateway.uuid + ".db", new MyDownLoadProgressListener());
                                        }catch (Exception e){
                                            Log.i(TAG, "new method downfailed!");
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }else if(gateway.isadded){
                            // Unbinding also turns off "remember_password" and clears the stored
                            // password state before removing the gateway.
                            Parameter.SP_HOST_PASS = "";
                            Parameter.FIRST_CLICK=true;
                            SaveLocalDataSharePre.getInstance(mContext).saveSharePreValue("remember_password",false);
                            editGateWay=null;
                            Parameter.mEditGateWay=editGateWay;
                            gateway.isadded=false;
                            delGateway(gateway);
                            notifyDataSetChanged();
                        }}
                    }
				});
			}
			return convertView;
		}
		
	}

}
