package com.obvavik.sln_core.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.obvavik.common.StreamHelper;
import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.ui.skins.SLNSkinnable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Custom view that shows an image with a rating frame drawn over the detected face.
 *
 */
public class SLNRatingsView extends View implements SLNSkinnable {
	
	// image that we're working with.  only recycled by the view if it owns it.
	private Bitmap m_fullImage;
	// does the view own a reference to an image (or did we receive one?)
	private boolean m_ownsImage;
	
	// stretchable image that displays the "rating" area
	private RatingFrameBase m_ratingFrame;
	
	/**
	 * Set whenever the image or the view size changes; prepareForDraw then maps the face rect into
	 * draw coordinates and clears it.
	 */
	private boolean m_rectNeedUpdate;
	
	/**
	 * Face bounds in pixels of the image detection ran on, as left/top/right/bottom.
	 */
	Rect m_faceRect;
	/**
	 * Size of the image detection ran on. It starts as 1x1 until setDetectedFaceLoc replaces it.
	 */
	Rect m_detectImgSize;
	
	private StretchImageHelper m_drwHelper;

	
	// skin information
	private SLNSkin m_skin;

	public SLNRatingsView(Context context) {
	    super(context);
	    initClass(context, null, 0);
	}
	
	public SLNRatingsView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initClass(context, attrs, 0);
	}
	
	public SLNRatingsView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initClass(context, attrs, defStyle);
	}
	
	private void initClass( Context context, AttributeSet attrs, int defStyle ) {
		// build a default skin
		setDefaultSkin();

		// now create a new rating frame
		Env.enumRatingFrame style = ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getRatingFrameStyle();
		// m_ratingFrame is assigned only for these two styles.
		switch(style) {
		case STRETCHABLE_IMAGE:
			m_ratingFrame = new RatingFrame();
			break;
		case DARKEN_BACKGROUND:
			{
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				m_ratingFrame = new RatingFrameFlat( metrics.density );
			}
			break;
		}
		
		m_faceRect = new Rect( 0,0,0,0 );
		m_detectImgSize = new Rect( 0,0,1,1 );
		m_drwHelper = new StretchImageHelper();

		m_fullImage = null;
		setRectNeedUpdate(false);
		setOwnsImage(false);
	}

	private void setOwnsImage( boolean bOwns ) {
		m_ownsImage = bOwns;
	}
	public boolean getOwnsImage() {
		return m_ownsImage;
	}

	public Bitmap getFullImage() { return m_fullImage; }
	
	private void setRectNeedUpdate(boolean bNeedUpdate) { m_rectNeedUpdate = bNeedUpdate; }
	private boolean rectNeedUpdate() { return m_rectNeedUpdate; }
	
	/**
	 * Converts x/y/width/height to edges. For example, x=10 and width=50 give left=10 and
	 * right=60.
	 */
	public void setDetectedFaceLoc(org.opencv.core.Rect face, int srcW, int srcH) {
		m_detectImgSize.set( 0,0,srcW,srcH );
		m_faceRect.set( face.x, face.y, face.x+face.width, face.y+face.height );
	}
	
	/**
	 * Ownership must be set after the Bitmap overload, because that overload clears it.
	 */
	public void setFullImage( File fullImagePath ) {
		setFullImage( BitmapFactory.decodeFile(fullImagePath.getAbsolutePath()) );
		setOwnsImage(true);
	}
	
	/**
	 * Any previously owned image is recycled first. A bitmap passed in here stays owned by the
	 * caller.
	 */
	public void setFullImage( Bitmap image ) {
		cleanImages();
		m_fullImage = image;
		m_drwHelper.setSrcSize( image.getWidth(), image.getHeight() );

		setRectNeedUpdate(true);
		setOwnsImage(false);
	}
	
	public void setRating( float rating ) {
		m_ratingFrame.setRating(rating);
	}
	
	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		sizeChangeUpdate( w, h );
	}
	/**
	 * Also called by createFinalizedImage with the bitmap's own size, so the frame is laid out for
	 * the saved image.
	 */
	protected void sizeChangeUpdate( int w, int h ) {
		m_drwHelper.setDstSize(w, h);
		
		// update the size of the stretchable image for the current view sizes
		m_ratingFrame.prepareForOwner(w, h);
		m_ratingFrame.invalidate();

		setRectNeedUpdate(true);
	}
	
	/**
	 * First the helper recomputes its zoom box and draw rect around the face. Then the frame's
	 * base rect is moved from detection-image coordinates into draw coordinates.
	 */
	protected void prepareForDraw() {
		if( m_drwHelper.needUpdate() ) {
			org.opencv.core.Rect[] faces = new org.opencv.core.Rect[1];
			faces[0] = new org.opencv.core.Rect();
			faces[0].x = m_faceRect.left;
			faces[0].y = m_faceRect.top;
			faces[0].width = m_faceRect.width();
			faces[0].height = m_faceRect.height();
			m_drwHelper.updateRects( faces );
		}

		if( rectNeedUpdate() ) {
			m_ratingFrame.setBaseRect(m_faceRect);
			
			// Transform the rect as the frame reports it back, not m_faceRect directly.
			Rect rTmp = m_ratingFrame.getBaseRect();
			
			Rect scaleZoombox = new Rect();
			// The zoom box is in bitmap pixels, while the face rect is in detection-image pixels,
			// so the zoom box is rescaled to the detection size first.
			StretchImageHelper.createScaledZoombox(m_drwHelper.getSrcRect(), m_drwHelper.getZoomBox(), m_detectImgSize, scaleZoombox);
			StretchImageHelper.transformRect(rTmp, m_drwHelper.getDrawRect(), scaleZoombox);

			m_ratingFrame.setBaseRect(rTmp);
			setRectNeedUpdate(false);
		}
	}
	
	@Override
	public void onDraw(Canvas g) {
		// The frame is drawn only with a live image. The isRecycled check also covers
		// createFinalizedImage stopping after it recycled m_fullImage.
		if( m_fullImage != null && !m_fullImage.isRecycled() ) {
			prepareForDraw();
		    Rect srcZoom = m_drwHelper.getZoomBox();
		    Rect drwRect = m_drwHelper.getDrawRect();
		    g.drawBitmap(m_fullImage, srcZoom, drwRect, null);
		    
		    m_ratingFrame.draw(g);
		}
	}
	
	protected void drawAppName(Canvas g, int width, int height) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// calculate scaling for the size of the rating view
		float density = metrics.density;
		String appName = getContext().getString(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getAppTextID());
		
		float offset = 0.0f;
		float frame_size = 2.0f * density;
		float txt_size = 8.0f * density;
		float round_rad = 4.0f * density;
		   		
		Paint paint = new Paint();
        paint.setTextSize(txt_size);
	    float txt_width = paint.measureText(appName);
	    
	    // Box width is whole 12dp steps plus two spare steps. At density 2 with text 100px wide:
	    // (int)(100/24)+2 = 6, so 6*24 = 144px.
	    float rect_width = ((int)(txt_width / (12.0f * density))+2) * 12.0f * density;
		float rect_height = 32.0f * density;
		RectF rect = new RectF();
	    rect.left = offset;
	    rect.right = rect.left + rect_width;
	    rect.bottom = height - offset;
	    // Anchored to the bottom-left corner, 32dp tall.
	    rect.top = rect.bottom - rect_height;
	    
		paint.setStyle(Paint.Style.FILL);
        paint.setARGB(85, 255, 255, 255);
        g.drawRoundRect (rect, round_rad, round_rad, paint);

		paint.setStyle(Paint.Style.FILL);
        paint.setARGB(195, 255, 255, 255);
        paint.setStrokeWidth(frame_size);
        float txtX = rect.left + (rect_width - txt_width)/2.0f;
        // Baseline that vertically centres a line of txt_size height inside the box.
        float txtY = rect.top + (rect_height - txt_size)/2.0f + txt_size;
        g.drawText( appName, txtX, txtY, paint );
	}
	
	/**
	 * Recycles only an image the view owns, but always drops the reference.
	 */
	public void cleanImages() {
		if( getOwnsImage() ) {
			if( m_fullImage != null ) m_fullImage.recycle();
		}
		m_fullImage = null;
	}
	
	public void cleanView() {
		cleanImages();
		m_ratingFrame.setRating(0);
	}
	
    /**
     * Inserts the composite into MediaStore, then stamps EXIF date fields on the stored file.
     * Returns true when the insert succeeds, even if the EXIF update fails.
     */
    public boolean saveImageToPhone(final ContentResolver cr, final String fileName) {
    	FinalImageReadyCallback cb = new FinalImageReadyCallback() {
			@Override
			public boolean onImageReady(Bitmap bitmap) {
		        String imageUrl = MediaStore.Images.Media.insertImage( cr, bitmap,
		        		fileName+".jpg", fileName+".jpg" );

		        if( imageUrl != null ) {
			        try {
			            String realPath = GetPathFromUri( cr, Uri.parse(imageUrl) );
			            ExifInterface exifInterface = new ExifInterface(realPath);
			            // EXIF date-time layout. Splitting on whitespace yields the date part and
			            // the time part for the GPS fields.
			            SimpleDateFormat datePicSaveFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
			            long timeInMillis = System.currentTimeMillis();
			            String currentDateFormated = datePicSaveFormat.format(new Date( timeInMillis ));
			            exifInterface.setAttribute("DateTime", currentDateFormated);
			            String[] dateTimeSplit = currentDateFormated.split("\\s+");
			            exifInterface.setAttribute("GPSDateStamp", dateTimeSplit[0]);
			            exifInterface.setAttribute("GPSTimeStamp", dateTimeSplit[1]);
			            exifInterface.saveAttributes();
			        }
			        catch( IOException ex ) {
			        	ex.printStackTrace();
			        }
		        }
		        return (imageUrl != null);
			}
    	};
    	
		return createFinalizedImage( cr, cb );
    }
    
    /**
     * file: URIs give their path directly. Other URIs read the DATA column of the first row. An
     * empty cursor or any exception yields null, and so does a missing column: its index is -1,
     * getString throws, and the catch returns null.
     */
    public static String GetPathFromUri(ContentResolver cr, Uri imageUri) {
    	final String[] imageColumns = {MediaStore.Images.Media.DATA }; 
    	final String imageOrderBy = null;

    	String result = null;
    	try {
	    	if( imageUri.toString().startsWith("file:") ) {
	    		result = imageUri.getPath();
	    	}
	    	else {
		    	final Cursor cur = cr.query( imageUri, imageColumns,
	    				null, null, imageOrderBy);
		    	if(cur!=null) {
		    		try {
				    	cur.moveToFirst();
				    	int index = cur.getColumnIndex(imageColumns[0]);
				    	if( cur.getCount() >= 1 && cur.getColumnCount() >= index + 1 ) {
				    		result = cur.getString(index);
				    	}
		    		} finally {
		    			cur.close();
		    		}
		    	}
	    	}
    	} catch( Exception e ) {
    		result = null;
    	}
    	return result;
    }
    
    /**
     * For example, id 7 gives "sln_sharedImage7.jpeg".
     */
    public static String createShareImagePath( int share_img_id ) {
    	return "sln_sharedImage" + Integer.toString(share_img_id) + ".jpeg";
    }
    
    public static File createShareImageFile( int share_img_id, Activity owner ) {
    	String tempFileName = createShareImagePath( share_img_id );
        
    	File share_dir = owner.getExternalCacheDir();
    	
    	// create the file.
    	return new File(share_dir, tempFileName);
    }
    
    public boolean shareImage( final Activity owner ) {
    	FinalImageReadyCallback cb = new FinalImageReadyCallback() {
			@Override
			public boolean onImageReady(Bitmap bitmap) {
				boolean bRet = false;
				// Id ranges 0 to 100, so at most 101 file names exist. A repeated id overwrites
				// the earlier file.
				int share_img_id = (int)Math.round(Math.random()*100);
		        
		    	File f = createShareImageFile( share_img_id, owner );
		    	
		    	// try to save the file.
		    	boolean bSaveWorked = false;
		    	// open a stream to write the finished image
		    	FileOutputStream out = null;
			    try {
			        out = new FileOutputStream(f);
			        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			        StreamHelper.safeCloseStream(out);
			        bSaveWorked = true;
			    } catch (IOException e) {
			        e.printStackTrace();
			        StreamHelper.safeCloseStream(out);
			    }

				if( bSaveWorked && f != null ) {
					// start the share intent
					try{
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/jpeg");
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)); 
						// Request code ranges from 1000 to 1100.
						owner.startActivityForResult(Intent.createChooser(share, "Share Image"), Env.SHARE_IMAGE + share_img_id );
						bRet = true;
					} catch( Exception e ) {
						e.printStackTrace();
						bRet = false;
					}
				}
				return bRet;
			}
    	};
    	
		return createFinalizedImage( owner.getContentResolver(), cb );
    }

    protected interface FinalImageReadyCallback {
    	boolean onImageReady(Bitmap img);
    }
    
    /**
     * Moves the pixels into a memory-mapped temp file and recycles m_fullImage before allocating
     * the composite, so two full-size bitmaps are never held at once. The frame and app name are
     * drawn at image resolution, and the image is then rebuilt from the file.
     */
    protected boolean createFinalizedImage(ContentResolver cr, FinalImageReadyCallback callback) {
    	boolean bRet = false;
    	if( m_fullImage != null && callback != null ) {
	        // build the final image with the rating frame and the app name drawn onto the bottom left,
	    	// then hand it to the callback.
	        try {
		        	// create a temp image in the apps private directory
		        	File tempPicDir = getContext().getDir("temp_images", Context.MODE_PRIVATE);
		        	// use a temp filename
		        	String tempFileName = "temp_image.dat";
		        	
		        	// setup to create the file.
		        	File tempData = new File( tempPicDir, tempFileName );
					// make a random access on it
					RandomAccessFile randAccess = new RandomAccessFile( tempData, "rw" );
					// get the size of the image
					int width = m_fullImage.getWidth();
					int height = m_fullImage.getHeight();
			        // Mapping assumes 4 bytes per pixel. For example, 1000x800 maps 3,200,000
			        // bytes.
			        FileChannel tmpImgChannel = randAccess.getChannel();
			        // setup to write to the disk
			        MappedByteBuffer bytes = tmpImgChannel.map(FileChannel.MapMode.READ_WRITE, 0, width*height*4);	// ARGB, so 4 bytes per pixel
			        // copy pixels from image to that buffer
			        m_fullImage.copyPixelsToBuffer(bytes);

			        // we don't need this bitmap anymore
			        m_fullImage.recycle();

			        // now create a new bitmap, and copy from our buffer
			        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    			// reset the pos to 0				
	    			bytes.position(0);
	    			// and copy from the buffer to the bitmap
	    			bitmap.copyPixelsFromBuffer(bytes);
			
			        // Create a canvas, that will draw on to our image bitmap
			        Canvas g = new Canvas(bitmap);

			        // before drawing to the image, we need to modify the sizes so they are appropriate
			        // for the saved image.
			        sizeChangeUpdate( width, height );
			        // sizeChangeUpdate flagged the rect, so this places the frame in image-pixel
			        // coordinates. Only the frame and name are drawn, because the pixels are
			        // already in the bitmap.
			        prepareForDraw();
					
					m_ratingFrame.draw(g);
					drawAppName(g, width, height);
    				
	        		// ask the callback to do its thing with this bitmap
					bRet = callback.onImageReady(bitmap);
					
			        // cleanup the image
					bitmap.recycle();
					
					// Rebuilt from the mapped copy. This happens before the temp file is closed
					// and deleted.
					m_fullImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					// reset the pos to 0				
					bytes.position(0);
					// and copy from the buffer to the bitmap
					m_fullImage.copyPixelsFromBuffer(bytes);

			        // re-apply sizes for current view state
			        sizeChangeUpdate( getWidth(), getHeight() );
	    			
					// close the files
					tmpImgChannel.close();
					randAccess.close();

					// Deleted only after both images have been read back from the mapping.
					tempData.delete();

	        } catch( FileNotFoundException e ) {
	        	e.printStackTrace();
			} catch( IOException e ) {
	        	e.printStackTrace();
	        }
    	}
    	
    	// False when there is no image, no callback, or an I/O error.
    	return bRet;
    }

	@Override
	public void applySLNSkin(SLNSkin skin) {
		// The view falls back to the default skin, but the frame receives the argument as given,
		// even null.
		m_skin = skin;
		if( m_skin == null )
			m_skin = SLNSkinFactory.getDefaultSkin();
		
		// tell the rating frame
		m_ratingFrame.applySLNSkin(skin);
	}

	@Override
	public SLNSkin getSLNSkin() {
		return m_skin;
	}

	@Override
	public void setDefaultSkin() {
		// Must not touch m_ratingFrame, because initClass calls this before the frame exists.
		m_skin = SLNSkinFactory.getDefaultSkin();
	}
}
