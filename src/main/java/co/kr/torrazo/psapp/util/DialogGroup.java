/*
 * Builds and shows AlertDialogs for the app: one- and two-button prompts with fixed Korean button
 * labels, an exit prompt, an update prompt that opens the store page, and a picker that lists
 * files for direct viewing. Callers pass the Context that hosts each dialog. The exit prompt also
 * casts that Context to an Activity so it can start and finish screens. Dialogs are shown at once
 * and nothing is returned, so callers react only through the listeners they pass in.
 */
package co.kr.torrazo.psapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.MyWebViewActivity;
import co.kr.torrazo.psapp.model.FileInfoVO;

import java.util.List;

public class DialogGroup 
{

	//다이얼로그 종료 다이얼로그
	public static void activityFinish(final Context mContext, String message)
	{
		// On confirm, the login flag is cleared first. The web view screen is then brought to the
		// top with CLEAR_TOP and SINGLE_TOP, so activities above it are removed, and the
		// FinishSelf extra is set to true. The calling Activity then finishes itself, so mContext
		// must be an Activity or the cast throws ClassCastException.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		message += "               ";
		builder.setMessage(message);

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				PreferencesManager pm = new PreferencesManager(mContext);
				pm.setLoginState(false);
				System.out.println("어플종료");
				Intent intent = new Intent(mContext, MyWebViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("FinishSelf", true);
				((Activity) mContext).startActivity(intent);
				((Activity) mContext).finish();
			}
		});
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();

	}
	
	/**
	 * Passing a null listener gives a button that only closes the dialog, because AlertDialog
	 * dismisses itself after any button click.
	 */
	public static void oneBtnDialog(Context context, String message, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);

		builder.setPositiveButton("확인", listener);

		builder.create();
		builder.show();
	}
	
	public static void oneBtnDialog(Context context, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});

		builder.create();
		builder.show();
	}

	/**
	 * Both listeners come from the caller, and the dialog closes after either button runs its
	 * listener.
	 */
	public static void twoBtnDialog(Context context, String message, DialogInterface.OnClickListener ckListener, DialogInterface.OnClickListener ccListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);

		builder.setPositiveButton("확인", ckListener);
		builder.setNegativeButton("취소", ccListener);

		builder.create();
		builder.show();
	}

	// 새 버전 안내 후 마켓으로 이동
	public static void marketDialog(final Context mContext)
	{
		// Confirm opens the app's Google Play listing through an ACTION_VIEW intent. There is no
		// cancel button, so the back key is the only other way out.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("새로운 버전이 있습니다.\n 업데이트 후 사용해주세요");

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=co.kr.torrazo.psapp"));
				mContext.startActivity(intent);
			}
		});

		builder.create();
		builder.show();
	}
	
	/**
	 * Works like the four-argument form, except that cancel only dismisses the dialog.
	 */
	public static void twoBtnDialog(Context context, String message, DialogInterface.OnClickListener ckListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);

		builder.setPositiveButton("확인", ckListener);
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});

		builder.create();
		builder.show();
	}
	
	public static void listDialog(final Context mContext , final List<FileInfoVO> fileInfoList, DialogInterface.OnClickListener ckListener)
	{
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setTitle("바로보기 자료 선택");
      // The adapter reads fileInfoList directly on each call rather than copying it, and item ids
      // are just positions.
      ListAdapter ad = new BaseAdapter() {
			@Override
			public int getCount() {
				return fileInfoList.size();
			}

			@Override
			public FileInfoVO getItem(int position) {
				return fileInfoList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The list view recycles rows, so the layout is inflated only when no old view is
				// given. The title and click listener are reset on every call so that a reused row
				// opens its new file.
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.filestreaming_entry, parent, false);
				}

				TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
				final FileInfoVO infoVO = fileInfoList.get(position);
				txtTitle.setText(infoVO.getFileName());

				txtTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A file with no streaming address shows a toast instead of launching a
						// viewer.
						if (infoVO.getStreaming() != null) {
							Uri uri = Uri.parse(infoVO.getStreaming());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent);

						} else {
							Toast.makeText(mContext, "바로보기 자료 정보가 없습니다.", Toast.LENGTH_SHORT).show();
						}
					}
				});

				return convertView;
					
			}
		};
      // No item-click listener is set, so a tap is handled only by the title view's own listener
      // and the dialog stays open afterwards.
      builder.setAdapter(ad, null);
   	  builder.setCancelable(true);
   	  builder.show();
	}
	
	/**
	 * Holds a Context and a file list and renders rows with the same layout as the adapter in
	 * listDialog. A tap on the title opens that file's streaming address. As a non-static inner
	 * class, it needs a DialogGroup instance to be created.
	 */
	class FileAdapter extends BaseAdapter
	{
		Context mContext = null;
		List<FileInfoVO> list;
		
		public FileAdapter(Context mContext, List<FileInfoVO> list)
		{
			this.list = list;
			this.mContext = mContext;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate (R.layout.filestreaming_entry, parent,false);
			}
			
			TextView txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
			final FileInfoVO infoVO = list.get(position);
			txtTitle.setText(infoVO.getFileName());
			
			txtTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(infoVO.getStreaming());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
				}
			});
	       
	       return convertView;
		}
	}
}
