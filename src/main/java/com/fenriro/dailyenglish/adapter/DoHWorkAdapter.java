/*
 * Binds homework sentence rows to a list. Each row has a play button for the reference mp3, a
 * speak button that starts a recording and a listen button for the user's own recording. The
 * adapter also drives a loop that plays each row's clip in turn through the shared GifPlayer.
 * detail_id and gif_mp3_or_amr hold the loop's target, and getView starts that row's clip when it
 * rebinds it. Each clip's end callback moves the target to the next row and requests another
 * rebind, so the loop advances through redraws. Button clicks clear the loop target and play a
 * single clip, reporting to the optional OnVoiceListener.
 */
package com.fenriro.dailyenglish.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenriro.dailyenglish.GlobalVariable;
import com.fenriro.dailyenglish.R;
import com.fenriro.dailyenglish.entity.entityHWDetail;
import com.fenriro.dailyenglish.events.OnGifPlayListener;
import com.fenriro.dailyenglish.events.OnVoiceListener;
import com.fenriro.dailyenglish.utils.GifPlayer;

import java.io.File;
import java.util.List;

public class DoHWorkAdapter extends BaseAdapter {

	/**
	 * Id, as text, of the row the loop plays next. loopStopGif and the click listeners clear it to
	 * end the loop.
	 */
	private String detail_id="";
	private List<entityHWDetail> data;
	private Context context;
	/**
	 * 0 loops over the mp3 clips and 1 over recorded amr clips, and getView checks it together
	 * with detail_id. It starts at -1, which matches neither branch.
	 */
	private int gif_mp3_or_amr=-1;
    /**
     * Next row position for each loop. The end callbacks pre-increment these, and loopPlayGif
     * resets both to 0.
     */
    private int mp3PalyIndex=0;
    private int amrPlayIndex=0;
    
	
    
	public DoHWorkAdapter(List<entityHWDetail> list, Context context) {
		this.data = list;
		this.context = context;
	}
	
	
	////////////////////////////////////////////////////////////////
	// Event and Event Listener
	///////////////////////////////////////////////////////////////
	private OnVoiceListener voiceLisenter;
	public void setOnVoiceListener(OnVoiceListener listern){
		this.voiceLisenter=listern;
	}
	
	/**
	 * Starts the loop at row 0: the redraw rebinds row 0 with its id in detail_id, and getView
	 * starts its clip. Throws IndexOutOfBoundsException on an empty list.
	 */
	public  void  loopPlayGif(int _gif_mp3_or_amr){
		mp3PalyIndex=0;
		amrPlayIndex=0;
		this.gif_mp3_or_amr=_gif_mp3_or_amr;
		this.detail_id=String.valueOf(data.get(0).getId());
		this.notifyDataSetChanged();
        if (voiceLisenter != null) {
        	voiceLisenter.onPalyingItem(0);
        }
	}
	
	/**
	 * Stops the shared player and clears the loop target, so no later rebind starts another clip.
	 */
	public  void  loopStopGif(){
		this.detail_id="";
		GifPlayer.getInstance().StopLoop() ;
		this.notifyDataSetChanged();
	}
	
	/**
	 * A position past the end wraps back to the start through loopPlayGif. The loop therefore
	 * repeats until loopStopGif, or a row click that plays another clip, ends it. Pausing and
	 * resuming the playing row keeps it going once that clip ends.
	 */
	private void loopPlayNextGif(int _gif_mp3_or_amr,int pos){
		
		// The rebind requested here runs on a later layout pass, after detail_id below has
		// changed, so getView sees the new target.
		this.notifyDataSetChanged();
		
		// With 3 rows, after row 2 ends the index becomes 3, which is greater than 2, so
		// loopPlayGif restarts at row 0 with both indexes reset.
		if (pos>data.size()-1){
			loopPlayGif(_gif_mp3_or_amr);
		}
		else{
			this.gif_mp3_or_amr=_gif_mp3_or_amr;
			this.detail_id=String.valueOf(data.get(pos).getId());
	        if (voiceLisenter != null) {
	        	voiceLisenter.onPalyingItem(pos);
	        }
		}
		
		
	}
	

	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not the entity id; the id travels through view tags instead.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parentview) {

		final entityHWDetail workDetail = data.get(pos);
		
		HWDetailViewHolder holderView;
		
		// Recycled rows reuse the holder stored in the tag, so each row's views are looked up only
		// once. Because a reused view still carries the last row's state, every view below is
		// reset for each position.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.dohomewk_item, null);

			holderView = new HWDetailViewHolder();
			
			holderView.tv_sentence_display=(TextView)convertView.findViewById(R.id.tv_sentence_display);
			holderView.tv_play_progress=(TextView)convertView.findViewById(R.id.tv_play_progress);
			holderView.tv_speak_progress=(TextView)convertView.findViewById(R.id.tv_speak_progress);
			holderView.tv_sentence_score=(TextView)convertView.findViewById(R.id.tv_sentence_score);
			holderView.item_ll=(LinearLayout)convertView.findViewById(R.id.hw_item_ll);
			
			holderView.imgv_sentence_paly=(ImageView)convertView.findViewById(R.id.imgv_sentence_paly);
			holderView.imgv_sentence_speak=(ImageView)convertView.findViewById(R.id.imgv_sentence_speak);
			holderView.imgv_sentence_listen=(ImageView)convertView.findViewById(R.id.imgv_sentence_listen);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HWDetailViewHolder) convertView.getTag();
		}
		
		
		// The play and listen listeners are shared by all rows, so this id tag is their only way
		// to find the entity. The speak listener reads it too.
		holderView.imgv_sentence_paly.setTag(workDetail.getId());
		holderView.imgv_sentence_listen.setTag(workDetail.getId());
		holderView.imgv_sentence_speak.setTag(workDetail.getId());
		

		
		/////////////////////////////////////////////////////////////
		// GIF 动画控制
		/////////////////////////////////////////////////////////////
		//loop mp3
		
		if (detail_id.equals(String.valueOf( workDetail.getId())) && workDetail.getMp3Status() == 0 && gif_mp3_or_amr==0) {
			
			// Only the loop's target row starts playback, and only while its mp3 status is 0. When
			// the clip ends, the row is reported as played and the loop moves on.
			String mp3Voice = GlobalVariable.ShareDir + "data/"	+ workDetail.getResource_mp3();
			GifPlayer.getInstance().Start(R.drawable.hw_play_dafault, mp3Voice,workDetail,new OnGifPlayListener() {
				@Override
				public void onPlayOver() {
			        if (voiceLisenter != null) {
			        	voiceLisenter.onMp3Play(workDetail.getId());
			        }
					loopPlayNextGif(0,++mp3PalyIndex);
				}
			});
		}

		//loop amr
		if (detail_id.equals(String.valueOf( workDetail.getId())) && workDetail.getStatus() == 0  && gif_mp3_or_amr==1) {
			  // A row never read aloud has no recording, so the loop skips straight to the next
			  // row instead of playing.
			  if (workDetail.getHas_read_time()>0){
					// For job 7 and id 12 this tries datatmp/7/12.amr and, if that file is absent,
					// datatmp/7/12_1.amr.
					String ownVoice = GlobalVariable.ShareDir + "datatmp/"+ workDetail.getJob_Id()+"/" + workDetail.getId() +".amr";
					File fileAmr = new File(ownVoice);
					if (!fileAmr.exists()) {
						 ownVoice = GlobalVariable.ShareDir + "datatmp/"+ workDetail.getJob_Id()+"/" + workDetail.getId() + "_1.amr";
					}
					GifPlayer.getInstance().Start(R.drawable.hw_listen_default, ownVoice,workDetail,new OnGifPlayListener(){
						@Override
						public void onPlayOver() {
							loopPlayNextGif(1,++amrPlayIndex);
						}
					});
			}else{
				 loopPlayNextGif(1,++amrPlayIndex);
			}
			  
		}
		
		
		// Status 1 shows a running animation. Statuses 2 and 0 first stop any animation the
		// recycled view still runs, then set the static pause or default icon. The class-name test
		// matches AnimationDrawable exactly.
		if (workDetail.getStatus() == 1) {
			holderView.imgv_sentence_listen.setBackgroundResource(R.anim.play_gif);
			AnimationDrawable animDown = (AnimationDrawable) holderView.imgv_sentence_listen.getBackground();
			animDown.start();
		}else if (workDetail.getStatus() == 2) {
			if (holderView.imgv_sentence_listen.getBackground().getClass().getName().equals("android.graphics.drawable.AnimationDrawable")) {
				AnimationDrawable animDown = (AnimationDrawable) holderView.imgv_sentence_listen.getBackground();
				if (animDown.isRunning()) {
					animDown.stop();
				} // if
				holderView.imgv_sentence_listen.clearAnimation();
				holderView.imgv_sentence_listen.destroyDrawingCache();
			} // if
			holderView.imgv_sentence_listen.setBackgroundResource(R.drawable.hw_pause);
		} // else if
		else if (workDetail.getStatus() == 0) {
			if (holderView.imgv_sentence_listen.getBackground().getClass().getName().equals("android.graphics.drawable.AnimationDrawable")) {
				AnimationDrawable animDown = (AnimationDrawable) holderView.imgv_sentence_listen.getBackground();
				if (animDown.isRunning()) {
					animDown.stop();
				} // if
				holderView.imgv_sentence_listen.clearAnimation();
				holderView.imgv_sentence_listen.destroyDrawingCache();
			} // if

			holderView.imgv_sentence_listen.setBackgroundResource(R.drawable.hw_listen_default);
		}

		// Same three states for the play button, driven by the mp3 status.
		if (workDetail.getMp3Status() == 1) {
			holderView.imgv_sentence_paly.setBackgroundResource(R.anim.play_gif);
			AnimationDrawable animDown = (AnimationDrawable) holderView.imgv_sentence_paly.getBackground();
			animDown.start();
		}else if (workDetail.getMp3Status() == 2) {
			if (holderView.imgv_sentence_paly.getBackground().getClass().getName().equals("android.graphics.drawable.AnimationDrawable")) {
				AnimationDrawable animDown = (AnimationDrawable) holderView.imgv_sentence_paly.getBackground();
				if (animDown.isRunning()) {
					animDown.stop();
				} // if
				holderView.imgv_sentence_paly.clearAnimation();
				holderView.imgv_sentence_paly.destroyDrawingCache();
			} // if
			holderView.imgv_sentence_paly.setBackgroundResource(R.drawable.hw_pause);
		} // else if
		else if (workDetail.getMp3Status() == 0) {
			if (holderView.imgv_sentence_paly.getBackground().getClass().getName().equals("android.graphics.drawable.AnimationDrawable")) {
				AnimationDrawable animDown = (AnimationDrawable) holderView.imgv_sentence_paly.getBackground();
				if (animDown.isRunning()) {
					animDown.stop();
				} // if
				holderView.imgv_sentence_paly.clearAnimation();
				holderView.imgv_sentence_paly.destroyDrawingCache();
			} // if

			holderView.imgv_sentence_paly.setBackgroundResource(R.drawable.hw_play_dafault);
		}

		
		/////////////////////////////////////////////////////////////////////////
		//Bind Data to Control
		////////////////////////////////////////////////////////////////////////
		
		if (workDetail.getTitleVisable()) {
			// Turns each literal backslash followed by n in the stored text into a real line
			// break.
			String disText=workDetail.getDisplay().replace( "\\n", "\n") ;
			holderView.tv_sentence_display.setText(disText);
		} else
			holderView.tv_sentence_display.setText("Hidden");

		int hasReadTime = workDetail.getHas_read_time();
		int hasListenTime = workDetail.getHas_listen_time();

		// Shown as done over required, e.g. 2/5 after two of five readings.
		holderView.tv_speak_progress.setText(hasReadTime + "/" + workDetail.getRead_Time() );
		holderView.tv_play_progress.setText(hasListenTime + "/"	+ workDetail.getListen_Time() );
		holderView.tv_sentence_score.setText("" + workDetail.getScore());
		
		
		/////////////////////////////////////////////////////////////
		//设置Click事件
		/////////////////////////////////////////////////////////////
		
		//Play
		
		holderView.imgv_sentence_paly.setOnClickListener(play_listener);

		//Speak
		holderView.imgv_sentence_speak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Recording first stops any loop, then tells the listener a new action begins,
				// then hands it the entity id and row position.
				loopStopGif();
				
		        if (voiceLisenter != null) {
		        	voiceLisenter.onNewPalying();
		        }
				
				String delt_id= arg0.getTag().toString();  
				
				if (voiceLisenter != null) {
		        	voiceLisenter.onRecordStart( Integer.valueOf (delt_id), pos);
		        }
			}
		});

		//Listen

		if (workDetail.getHas_read_time() < 1) {
			// The listen button stays hidden until at least one reading exists, since there is no
			// recording to play before that.
			holderView.imgv_sentence_listen.setVisibility(View.GONE);
		} else {
			holderView.imgv_sentence_listen.setVisibility(View.VISIBLE);
		}

		holderView.imgv_sentence_listen.setOnClickListener(listen_listener);
		
		return convertView;
	}

	class HWDetailViewHolder {
		public TextView tv_sentence_display = null;
		public TextView tv_play_progress = null;
		public TextView tv_speak_progress = null;
		public TextView tv_sentence_score = null;
		public LinearLayout item_ll=null;
		
		public ImageView imgv_sentence_paly = null;
		public ImageView imgv_sentence_speak = null;
		public ImageView imgv_sentence_listen = null;

	}


	////////////////////////////////////////////////////////////////////////////////
	//Event listener
	///////////////////////////////////////////////////////////////////////
	
	private View.OnClickListener  play_listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Clearing detail_id keeps later rebinds from starting loop playback over this
			// manual play.
			detail_id="";
			// The search below leaves workDetail null if no row has this id, and the status checks
			// would then throw NullPointerException. The tag must therefore belong to a row still
			// in data.
			int delt_id= Integer.parseInt(arg0.getTag().toString());  

			// Mp3Status = 0: stop 1: pause, 2:continue,
			entityHWDetail workDetail=null;
			for (entityHWDetail detl : data) {
				 if (detl.getId() == delt_id){
					 workDetail=detl;
					 break;
				 }
			}
			
			// Status 0 starts a new play. Status 1 pauses and status 2 resumes, both redrawing so
			// getView swaps the icon.
			if (workDetail.getMp3Status() == 0) { // start play
				
		        if (voiceLisenter != null) {
		        	voiceLisenter.onNewPalying();
		        }
				
				String mp3Voice = GlobalVariable.ShareDir + "data/"
						+ workDetail.getResource_mp3();
				
				  // Playback starts only when a voice listener is set. Its end redraws the rows
				  // without advancing any loop.
				  if (voiceLisenter != null) {
					  GifPlayer.getInstance().Start(R.drawable.hw_play_dafault, mp3Voice,workDetail,new OnGifPlayListener() {
						  @Override
						  public void onPlayOver() {
							  notifyDataSetChanged();
						  }
					  });
					  voiceLisenter.onMp3Play(workDetail.getId());
				  }
  
			} else if (workDetail.getMp3Status() == 1) {

				GifPlayer.getInstance().Pause();
				notifyDataSetChanged();
				
			} else if (workDetail.getMp3Status() == 2) {

				GifPlayer.getInstance().RePlay();
				notifyDataSetChanged();
			}
		}
	};

	
	
	private View.OnClickListener listen_listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			detail_id="";
		
			int delt_id= Integer.parseInt(arg0.getTag().toString());
					
			// Status = 0: stop 1: pause, 2:continue, 
			 entityHWDetail workDetail=null;
			 for (entityHWDetail detl : data) {
				 if (detl.getId() == delt_id){
					 workDetail=detl;
					 break;
				 }
			 }
			 Log.d("_sli", "sentent id:" +delt_id+","+workDetail.getDisplay());
			// Same three-state handling as the play button, applied to the recording status.
			if (workDetail.getStatus() == 0) { // start
				if (voiceLisenter != null) {
		        	voiceLisenter.onNewPalying();
		        }
				
				// Prefer the recording for the current read count, else fall back to <id>.amr
				 String ownVoice = GlobalVariable.ShareDir + "datatmp/" + workDetail.getJob_Id() +"/"+ workDetail.getId() +  "_" + workDetail.getHas_read_time()+".amr";
				 
				 // With 3 readings of id 12 in job 7, this tries datatmp/7/12_3.amr, then
				 // datatmp/7/12.amr.
				 File fileAmr = new File(ownVoice);
				 if (!fileAmr.exists()) {
					 ownVoice =  GlobalVariable.ShareDir + "datatmp/" + workDetail.getJob_Id()+"/"+ workDetail.getId()  +".amr";
				 } 
					  
					  
					 if (voiceLisenter != null) {
						  
						 GifPlayer.getInstance().Start(R.drawable.hw_listen_default, ownVoice,workDetail,new OnGifPlayListener(){
							@Override
							public void onPlayOver() {
								notifyDataSetChanged();
							}
						 });

						voiceLisenter.onOwnVoicePlay(ownVoice);
					 }
					 
					 // Redraws even when no listener is set and nothing was started.
					 notifyDataSetChanged();
				
			} else if (workDetail.getStatus() == 1) {

				GifPlayer.getInstance().Pause();
				notifyDataSetChanged();
				
			} else if (workDetail.getStatus() == 2) {

				GifPlayer.getInstance().RePlay();
				
				notifyDataSetChanged();
			}
		}
	};
	
}
