/*
 * Loads book images as Android Bitmaps from one of several sources chosen on each call by static
 * Config and GlobalSetting flags: a bundled asset under Config.singleBookRootPath, a file
 * decrypted through a CipherInputStream using CipherInit's decipher, a stream from Config.lcde, or
 * a plain file in the resource folder of the target directory. Most loaders decode twice. The
 * first pass uses inJustDecodeBounds to read only the size, and the second uses an inSampleSize
 * chosen by comparing that size with the screen, the motherboard or the requested dimensions.
 * Results are then resized with BitmapOperation.createScaledBitmap and capped by
 * BitmapTooLargeScale, so neither side stays above 2048. On OutOfMemoryError several loaders ask
 * Main.controller.imageCache to release memory and then return null or a fallback result. The
 * instance fields are only log tag strings.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ImageLoader {

	final String DEV = "ImageLoader";
	final String DEV3 = "ImageLoader3";

	String TAG="reSize";
	
	/**
	 * The context is not stored; every loader reads its settings from the static Config and
	 * GlobalSetting fields instead.
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * Returns TitlePage.jpg from the resource directory under rootPath, or null when it cannot be
	 * read. The bundled-asset branch ignores rootPath and reads from Config.singleBookRootPath
	 * instead. An IOException in either branch is printed and yields null, not an exception.
	 */
	public Bitmap LoadTitlePage(String rootPath) {
        String titlePagePath = rootPath + File.separator + Config.ResourceDirectoryPath +
                File.separator + "TitlePage.jpg";
        File titlePage = new  File(titlePagePath);
        Bitmap bmp = null;

        try {
            // The file stream opens only in the file branch, so a bundled book needs no
            // TitlePage.jpg under rootPath.
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
            	try {
					bmp = decodeAsset(Config.singleBookRootPath + "Resource/"+"TitlePage.jpg", null);
				} catch (IOException e) {
					e.printStackTrace();
				}
            } else {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(titlePage));
                try {
                	if (Config.cipherEnable && GlobalSetting.isCipherEnable)
                        bmp = BitmapFactory.decodeStream(new CipherInputStream(bis, CipherInit.getDeCipher()));
                    // A null result, either because the cipher is off or because decryption did
                    // not give a decodable image, falls back to a plain decode. The stream is
                    // reopened because the cipher attempt has already consumed bytes from the
                    // first one.
                    if (bmp == null) {
                        bis.close();
                        bis = new BufferedInputStream(new FileInputStream(titlePage));
                        bmp = BitmapFactory.decodeStream(bis);
                    }
                } finally {
                    // Closes whichever stream bis refers to now; the first stream was closed
                    // before bis was reassigned.
                    bis.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Returns {width, height} without allocating pixels, because inJustDecodeBounds makes the
     * decoder fill only outWidth and outHeight. If nothing decodes, the array holds whatever
     * values the options were left with.
     */
    public int[] getBitmapSize(String img_file) {
        String filePath = Config.getTargetDirectoryPath() +
                File.separator + Config.ResourceDirectoryPath + File.separator + img_file;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        Bitmap bmp = null;
        if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
       	 	try {
            	decodeAsset(Config.singleBookRootPath + "Resource/"+img_file, opt);
            } catch (IOException e) {
            	// When the asset is missing, the fallback looks directly in the target directory,
            	// not in its resource subfolder.
            	bmp = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + img_file, opt);
				e.printStackTrace();
			}
       } else {
            if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                try {
                    bmp = decodeCipherFile(filePath, opt);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if(Config.isLeadconnCipher) {
                BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt);
            }
            else
                BitmapFactory.decodeFile(filePath, opt);
        }

        // A bounds-only decode normally returns no bitmap, so bmp stays null here; this only
        // releases pixels if one was produced anyway.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }

        int size[] = {opt.outWidth, opt.outHeight};
        return size;
    }

    public Bitmap LoadImage(String img_file) {
	    Log.d(DEV, "放大會用到 LoadImage(String name)");
        // In the double-page modes with loadImageVersion2 set, the image is decoded once at full
        // size with no sampling. Every other case takes the two-pass path below.
        if (Config.loadImageVersion2 &&
                    (Main.controller.playMode == GlobalSetting.PlayMode.doublePage ||
                            Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
            Bitmap bmp = null;
            String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + img_file;
            Log.d("LoadImage", "filePath=" + filePath);
            try {
                BitmapFactory.Options opt= new BitmapFactory.Options();
                opt.inPreferredConfig = Config.BitmapPreferredConfig;
                if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
                	try {
                		bmp = decodeAsset(Config.singleBookRootPath + "Resource/"+img_file, opt);
					} catch (IOException e) {
						e.printStackTrace();
					}
                } else {
                    if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                        try {
                            bmp = decodeCipherFile(filePath, opt);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if(Config.isLeadconnCipher) {
                        bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt);
                    }
                    else
                        bmp = BitmapFactory.decodeFile(filePath, opt);
                }
            } catch (OutOfMemoryError e) {
                Log.e("LoadImage", "ReleaseCachedImage");
                Main.controller.imageCache.releaseMemory();
                // Retries through readBitmap with zero sizes, which makes it target
                // Main.motherBoardWidth and Main.motherBoardHeight. The full path is passed, and
                // its asset branch strips the prefix back off.
                return readBitmap(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + img_file, 0, 0);
            }
            return BitmapTooLargeScale(bmp);
        } else {

        String filePath = Config.getTargetDirectoryPath() +
                File.separator + Config.ResourceDirectoryPath + File.separator + img_file;
        Log.d("LoadImage", "Image filePath=" + filePath);

        Bitmap bmp = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
       	 	try {
            	bmp = decodeAsset(Config.singleBookRootPath + "Resource/"+img_file, options);
            } catch (IOException e) {
            	// Same fallback as in getBitmapSize: the file is looked up in the target directory
            	// root.
            	bmp = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + img_file, options);
				e.printStackTrace();
			}
       } else {
            if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                try {
                    bmp= decodeCipherFile(filePath, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if(Config.isLeadconnCipher) {
                bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, options);
            } else
                BitmapFactory.decodeFile(filePath, options);
        }

        Log.d(DEV, "opt.outWidth = " + options.outWidth + " opt.outHeight = " + options.outHeight);
        // Compares image area with screen area. Example: 3000x2000 on a 1280x800 screen gives
        // 6,000,000 / 1,024,000 ≈ 5.86, which is above 4 but not above 6, so inSampleSize 2 halves
        // each side to 1500x1000. A ratio above 6 uses 3, giving one ninth of the pixels.
        if (options.outWidth * options.outHeight / (double)(Config.ScreenWidth * Config.ScreenHeight) > 6) {
            options.inSampleSize = 3;
            Log.d("LoadImage", "Image " + filePath + " size scaled to 1/9");
        } else if (options.outWidth * options.outHeight / (double)(Config.ScreenWidth * Config.ScreenHeight) > 4) {
            options.inSampleSize = 2;
            Log.d("LoadImage", "Image " + filePath + " size scaled to 1/4");
        } else {
            Log.d("LoadImage", "Image " + filePath + " size no scale");
        }
        options.inPreferredConfig = Config.BitmapPreferredConfig;
        // From here the decode allocates pixels, using the sample size chosen above.
        options.inJustDecodeBounds = false;
        
        try {
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
            	try {
            		bmp = decodeAsset(Config.singleBookRootPath + "Resource/"+img_file, options);
                } catch (IOException e) {
                	bmp = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + img_file, options);
    				e.printStackTrace();
    			}
           } else {
                if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                    Log.d("LoadImage", "decode by cipher");
                    // The file is closed in finally, so it is released even when decoding throws.
                    FileInputStream fis = new FileInputStream(filePath);
                    try {
                        bmp= BitmapFactory.decodeStream(new CipherInputStream(fis,
                                CipherInit.getDeCipher()), null, options);
                    } finally {
                        fis.close();
                    }
                } else if(Config.isLeadconnCipher) {
                    bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, options);
                } else {
                    Log.d("LoadImage", "decode file=" + filePath);
                    bmp = BitmapFactory.decodeFile(filePath, options);
                }
            }
        } catch (OutOfMemoryError e) {
            // After freeing the cache, bmp is still null, and BitmapTooLargeScale turns that into
            // a null return.
            Main.controller.imageCache.releaseMemory();
        } catch (Exception e) {
            // Any other failure is only logged; bmp keeps its value from the bounds pass, which is
            // normally null.
            Log.e("LoadImage", "ReleaseCachedImage" + e.toString());
        }
        return BitmapTooLargeScale(bmp);
        }
    }

    /*
     * Scales the image to the given height, keeping its aspect ratio.
     */
    public Bitmap LoadImageScaleByHeight(String img_file, int height) {
        Log.d("LoadImage", "LoadImageScaleByHeight");
        String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + img_file;

        Log.d("LoadImage", "filePath = " + filePath);
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
        	try {
        		bmp = decodeAsset(Config.singleBookRootPath + "Resource/"+img_file, options);
            } catch (IOException e) {
				e.printStackTrace();
			}
       } else {
           if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                try {
                    BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath),
                            CipherInit.getDeCipher()), null, options);
                } catch (FileNotFoundException e) {
                    Log.e(DEV, "FileNotFoundException " + e.toString());
                }
            } else if(Config.isLeadconnCipher) {
                BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, options);
            }
            else
                BitmapFactory.decodeFile(filePath, options);
        }


        int picW = options.outWidth;
        int picH = options.outHeight;

        // The target width keeps the picture's aspect ratio. Example: a 1200x1600 image with
        // height 800 gives width 0.75 * 800 = 600.
        int width = (int) ((picW / (double)picH) * height);

        // Area ratio of the picture to the target. Example: 1200x1600 against 600x800 is exactly
        // 4, which is not above 4, so there is no sampling. 2400x3200 gives 16, which is above 9,
        // so inSampleSize is 3.
        if ((picW * picH) / (double)(width * height) > 9) {
            options.inSampleSize = 3;
            Log.d("LoadImage", "Image " + filePath + " size scaled to 1/9");
        } else if ((picW * picH) / (double)(width * height) > 4) {
            options.inSampleSize = 2;
            Log.d("LoadImage", "Image " + filePath + " size scaled to 1/4");
        }
        options.inPreferredConfig = Config.BitmapPreferredConfig;
        options.inJustDecodeBounds = false;
        Bitmap b = null;
        try {
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
            	try {
            		bmp = decodeAsset(Config.singleBookRootPath + "Resource/"+img_file, options);
                } catch (IOException e) {
    				e.printStackTrace();
    			}
           } else {
               if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                    try {
                        bmp = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath),
                                CipherInit.getDeCipher()));
                    } catch (FileNotFoundException e) {
                        Log.e(DEV, "FileNotFoundException " + e.toString());
                    }
                } else if(Config.isLeadconnCipher) {
                    bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, options);
                }
                else
                    bmp = BitmapFactory.decodeFile(filePath, options);
            }
            if (bmp == null) Log.d("LoadImage", "aaaa b==null");
            else Log.d("LoadImage", "aaaa b!=null");
            // Resizes to exactly width x height before the 2048 cap is applied.
            b = BitmapOperation.createScaledBitmap(bmp, width, height, true);
            if (b != null) {
                Log.d("LoadImage", "b!=null");
                return BitmapTooLargeScale(b);
            } else {
                Log.d("LoadImage", "b==null");
                return b;
            }
        } catch (OutOfMemoryError e) {
            Log.e("onLowMemory", "ReleaseCachedImage");
            Main.controller.imageCache.releaseMemory();
        } catch (NullPointerException e) {
        	Log.e(DEV, "NullPointerException e="+e.toString());
        }

        // Reached only after a caught error; b is null unless the error came from the size cap
        // after scaling.
        return b;

    }

    /*
     * Scales the image to the given width, keeping its aspect ratio.
     */
    public Bitmap LoadImageScaleByWidth(String img_file, int width) {
        Log.d("LoadImage", "LoadImageScaleByWidth");
        String filePath = Config.getTargetDirectoryPath() +
                File.separator + Config.ResourceDirectoryPath + File.separator + img_file;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap bmp = null;

        if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
        	try {
        		// The returned bitmap is discarded; only the outWidth and outHeight written into
        		// options are used.
        		decodeAsset(Config.singleBookRootPath + "Resource/"+img_file, options);
            } catch (IOException e) {
				e.printStackTrace();
			}
       } else {
            if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                try {
                    BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath),
                            CipherInit.getDeCipher()));
                } catch (FileNotFoundException e) {
                    Log.e(DEV, "FileNotFoundException " + e.toString());
                }
            } else if(Config.isLeadconnCipher) {
                BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, options);
            }
            else
               BitmapFactory.decodeFile(filePath, options);
        }

        int picW = options.outWidth;
        int picH = options.outHeight;

        // Halves each side only when both sides exceed twice the target. Example: a 2000x3000
        // image with width 800 has a target height of 1200. Since 2000 > 1600 and 3000 > 2400,
        // inSampleSize is 2 and the decode yields 1000x1500.
        if (picW > width * 2 && picH > (int) ((picH / (double)picW) * width) * 2) {
            options.inSampleSize = 2;
            Log.d("LoadImage", "Image " + filePath + " size scaled to 1/4");
        }
        options.inPreferredConfig = Config.BitmapPreferredConfig;
        options.inJustDecodeBounds = false;

        try {
            Bitmap b = null;
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
            	try {
            		b = decodeAsset(Config.singleBookRootPath + "Resource/"+img_file, options);
                } catch (IOException e) {
    				e.printStackTrace();
    			}
           } else {
               if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                    try {
                        b = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath),
                                CipherInit.getDeCipher()));
                    } catch (FileNotFoundException e) {
                        Log.e(DEV, "FileNotFoundException " + e.toString());
                    }
                } else if(Config.isLeadconnCipher) {
                    b = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, options);
                }
                else
                   b = BitmapFactory.decodeFile(filePath, options);
            }

            // size as reported after the second decode
            picW = options.outWidth;
            picH = options.outHeight;
            // Sampling keeps the aspect ratio, so this height matches the original proportions.
            // Example: 1000x1500 at width 800 gives 1200.
            int height = (int) ((picH / (double)picW) * width);

            Log.d("ImageLoader1", "picW=" + picW + "  picH=" + picH + "   width=" + width + "   height=" + height + "   scale=" + width / (double) picW);

            bmp = BitmapOperation.createScaledBitmap(b, width, height, true);
            return BitmapTooLargeScale(bmp);
        } catch (OutOfMemoryError e) {
            Log.e("onLowMemory", "ReleaseCachedImage");
        }  catch (NullPointerException e) {
            Log.e(DEV, "NullPointerException e="+e.toString());
        }
        // bmp is null unless the failure came from the final size cap.
        return bmp;

    }

    /*
     * 不縮放圖片
     */
    public Bitmap loadImageWithoutScaled(String name) {

        Bitmap bmp = null;

        // Decodes at full resolution as RGB_565, which uses two bytes per pixel and no alpha, and
        // only passes the result through the 2048 cap.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name;

        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        try {
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
            	try {
            		// Any exception from the asset, including a missing file, switches to the
            		// resource folder on disk.
            		bmp = decodeAsset(Config.singleBookRootPath + "Resource/"+name, opt);
                } catch (Exception e) {
                	File f = new File(Config.getTargetDirectoryPath() + File.separator +
                            Config.ResourceDirectoryPath + File.separator + name);
                    // If the named file is absent, the same base name with a .dat extension is
                    // tried; for example, page01.jpg becomes page01.dat.
                    if (!f.exists())
                        name = name.substring(0, name.lastIndexOf('.')) + ".dat";
                    bmp = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + name, opt);
				}
           } else {
               if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
            	   try {
	                    bmp = BitmapFactory.decodeStream(new CipherInputStream(new FileInputStream(filePath),
	                            CipherInit.getDeCipher()), null, opt);
            	   } catch (Exception e ) {
            		   Log.e(DEV, e.toString());
            	   }
            	   if (bmp == null) {
            		   Log.d(DEV, "aaaaa bitmap==null");
            	   }
               }

               // Runs when the cipher is off, and also when a cipher decode produced nothing, for
               // instance on a file that is not encrypted. It reads through Config.lcde when
               // isLeadconnCipher is set, and otherwise from the plain file.
               if (bmp == null) {
            	   try {
                       if (Config.isLeadconnCipher) {
                           bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, opt);
                       } else {
                           bmp = BitmapFactory.decodeFile(filePath, opt);
                       }
            	   } catch (Exception e ) {
            		   Log.e(DEV, e.toString());
            	   }
               }
            }
            // A failed decode returns null directly, without going through the size cap.
            if (bmp == null) {
            	Log.e(DEV, "bitmap==null");
            	return null;

            }
        } catch (OutOfMemoryError e) {
            Log.e(DEV, "ReleaseCachedImage " + filePath);
            Main.controller.imageCache.releaseMemory();
        }
        // After an OutOfMemoryError bmp is null here, so null is returned.
        return BitmapTooLargeScale(bmp);
    }


    /**
     * Uses the same source order and .dat fallback as loadImageWithoutScaled, but decodes at full
     * size and then resizes to exactly width x height. The aspect ratio is not preserved unless
     * the caller's sizes already match it.
     */
    public Bitmap LoadImage(String img_file, int width, int height) {
        Log.d(DEV, "LoadImage(name "+img_file+", width "+width+", height "+height+")");

        BitmapFactory.Options options = new BitmapFactory.Options();
        String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + img_file;

        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        Bitmap b = null;

        try {
            Bitmap bmp = null;
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
            	try {
            		bmp = decodeAsset(Config.singleBookRootPath + "Resource/"+img_file, options);
                } catch (Exception e) {
                	String n = img_file;
                	File f = new File(Config.getTargetDirectoryPath() + File.separator +
                            Config.ResourceDirectoryPath + File.separator + img_file);
                    if (!f.exists())
                        n = img_file.substring(0, img_file.lastIndexOf('.')) + ".dat";
                    bmp = BitmapFactory.decodeFile(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + n, options);
				}
           } else {
        	   Log.d(DEV, "abc filePath="+filePath);
        	   
               if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
            	   try {
	                    bmp = decodeCipherFile(filePath, options);
            	   } catch (Exception e ) {
            		   Log.e(DEV, e.toString());
            	   }
            	   if (bmp == null) {
            		   Log.d(DEV, "aaaaa bitmap==null");
            	   }
               } 
               
               if (bmp == null) {
            	   try {
                       if (Config.isLeadconnCipher) {
                           bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(filePath), null, options);
                       } else {
                           bmp = BitmapFactory.decodeFile(filePath, options);
                       }
            	   }catch (Exception e ) {
            		   Log.e(DEV, e.toString());
            	   }
               }
            }
            if (bmp == null) {
                Log.e(DEV, "bitmap==null");
                return null;
            }

            b = BitmapOperation.createScaledBitmap(bmp, width, height, true);
        } catch (OutOfMemoryError e) {
            Log.e(DEV, "ReleaseCachedImage " + filePath);
            Main.controller.imageCache.releaseMemory();
        }
        // On OutOfMemoryError b stays null, and null is returned.
        return BitmapTooLargeScale(b);
    }

    /**
     * Rounds the initial sample size for the decoder. Values up to 8 go up to the next power of
     * two (3 becomes 4, 5 becomes 8). Larger values go up to a multiple of 8 (9 becomes 16, 17
     * becomes 24).
     */
    public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * A value of -1 for either limit means that limit is not applied. lowerBound is the smallest
     * factor that keeps the decoded pixel count within maxNumOfPixels: 4000x3000 with a limit of
     * 1,000,000 gives ceil(sqrt(12)) = 4. upperBound is the largest factor that keeps both sides
     * at least minSideLength: with a limit of 500 it is min(8, 6) = 6.
     */
    public int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int w = options.outWidth;
        int h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(
        		(double) w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? Config.ScreenWidth : (int) Math.min(Math.floor(w / (double)minSideLength), Math.floor(h / (double)minSideLength));

        // When the two limits conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        // With both limits set and compatible, the larger upperBound is returned; in the example
        // above that is 6, not 4.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * img_file here is a full path for the file branches; the asset branch uses its part below the
     * resource directory.
     */
    private Bitmap readBitmap(String img_file, int width, int height) {
        Log.d(DEV, "readBitmap");

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
       	 	try {
       	 		// The bounds pass swallows its IOException; the second decode below reports the
       	 		// failure again through its own catch.
       	 		decodeAsset(assetResourcePath(img_file), opt);
            } catch (IOException e) {
            	Log.e(DEV, "readBitmap(String img_file, int width, int height) error e="+e.toString());
			}
       } else {
            if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                try {
                    decodeCipherFile(img_file, opt);
                } catch (FileNotFoundException e) {
                    Log.e(DEV, "FileNotFoundException " + e.toString());
                }
            } else if(Config.isLeadconnCipher) {
                BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(img_file), null, opt);
            }
            else
                BitmapFactory.decodeFile(img_file, opt);
        }
        Log.d(TAG, "opt.outHeight="+opt.outHeight + "  opt.outWidth="+opt.outWidth);
        Log.d(TAG, "motherBoardHeight="+Main.motherBoardHeight + "  motherBoardWidth="+Main.motherBoardWidth);
        
        // A zero in either requested size switches both to the motherboard dimensions.
        if (width == 0 || height == 0) {
            width = Main.motherBoardWidth;
            height = Main.motherBoardHeight;
        }
        Log.d(TAG, "width="+width + "  height="+height);

        opt.inPreferredConfig = Config.BitmapPreferredConfig;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        // Example: a 2048x1536 image (3,145,728 pixels) against a 1024x768 target (786,432 pixels)
        // gives a ratio of 4, so inSampleSize is 2.
        double InitialBitmapPixels = opt.outHeight * opt.outWidth;
        double MaxBitmapPixels = width * height;

        Log.d(TAG, "(initialBitmapPixels/MaxBitmapPixels) = " + (InitialBitmapPixels / MaxBitmapPixels));
        if (InitialBitmapPixels < MaxBitmapPixels) {
            opt.inSampleSize = 1;
        } else if ((InitialBitmapPixels / MaxBitmapPixels) >= 4) {
            opt.inSampleSize = 2;
        } else if ((InitialBitmapPixels / MaxBitmapPixels) >= 9) {
            opt.inSampleSize = 3;
        }


        Bitmap bmp = null;

        opt.inJustDecodeBounds = false;
        Log.d(TAG, "opt.inSampleSize="+opt.inSampleSize);
        
        try {
            // An IOException from the asset here is caught below and leaves bmp null, so the
            // method returns null.
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
            	bmp = decodeAsset(assetResourcePath(img_file), opt);
           } else {
               if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
                    try {
                        bmp = decodeCipherFile(img_file, opt);
                    } catch (FileNotFoundException e) {
                        Log.e(DEV, "FileNotFoundException " + e.toString());
                    }
                } else if(Config.isLeadconnCipher) {
                    bmp = BitmapFactory.decodeStream(Config.lcde.get_path_content_inputstream(img_file), null, opt);
                }
                else
                   bmp = BitmapFactory.decodeFile(img_file, opt);
            }
        } catch (OutOfMemoryError e) {
            Log.e("onLowMemory", "ReleaseCachedImage");
            Main.controller.imageCache.releaseMemory();
            // The GIF cache is also cleared when background GIFs are enabled; the load then gives
            // up with null.
            if (Config.ImageSectionBackgroundGIFenable)
                Main.controller.gifImageCache.releaseMemory();
            return null;
        } catch (IOException e) {
        	Log.e(TAG, "assetManager e="+e.toString());
			e.printStackTrace();
		}

        if (bmp == null)
            return null;
        // inSampleSize is still unset only when the area ratio fell between 1 and 4. Such images
        // are returned at decoded size without being resized to the target.
        if (opt.inSampleSize < 1) {
            if (bmp != null) {
                Log.d(TAG, "decodeFile success");
                return bmp;
            } else {
                Log.d(TAG, "bmp == null");
                return null;
            }
        }

        Bitmap b = null;
        try {
            // Every other decoded image is stretched to exactly width x height.
            b = BitmapOperation.createScaledBitmap(bmp, width, height, true);
        } catch (OutOfMemoryError e) {
            Log.d("onLowMemory", "ReleaseCachedImage");
            Main.controller.imageCache.releaseMemory();
            return null;
        }

        return b;
    }
    
    

    /**
     * An IOException from open, for example a missing asset, propagates so that each caller can
     * choose its own fallback. The stream is closed whether or not decoding succeeds.
     */
    private Bitmap decodeAsset(String path, BitmapFactory.Options opt) throws IOException {
        InputStream is = Config.assetManager.open(path);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            is.close();
        }
    }

    /**
     * A missing file propagates as FileNotFoundException; an error while closing is only printed.
     */
    private Bitmap decodeCipherFile(String path, BitmapFactory.Options opt) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(new CipherInputStream(fis, CipherInit.getDeCipher()), null, opt);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a full on-disk resource path into the matching asset path. For example, the target
     * directory plus the resource folder plus p1.jpg becomes singleBookRootPath plus
     * Resource/p1.jpg. Names without that prefix are appended unchanged.
     */
    private String assetResourcePath(String img_file) {
        String prefix = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        if (img_file.startsWith(prefix))
            img_file = img_file.substring(prefix.length());
        return Config.singleBookRootPath + "Resource/" + img_file;
    }

	/**
	 * Leaves bitmaps with both sides at most 2048 untouched and returns the same object. Otherwise
	 * the longer side becomes 1500 and the other side keeps the ratio: 3000x2000 becomes
	 * 1500x1000, and 1800x2400 becomes 1125x1500. A null input gives null.
	 */
	private Bitmap BitmapTooLargeScale(Bitmap tBitmap){
    	Bitmap srcBitmap = tBitmap;
    	if(srcBitmap == null){
    		Log.e(DEV, "BitmapTooLargeScale srcBitmap is null");
    		return null;
    	}
    	if(	srcBitmap.getWidth()>2048 ||
    		srcBitmap.getHeight()>2048	)
    	{
	    	if(srcBitmap.getWidth() > srcBitmap.getHeight())
	    	{
	    		double scaleH = (srcBitmap.getHeight()) / (double)(srcBitmap.getWidth());
	    		srcBitmap = BitmapOperation.createScaledBitmap(srcBitmap, 1500, (int)(scaleH*1500), true);
	    	}
	    	else
	    	{
	    		double scaleW = (srcBitmap.getWidth()) / (double)(srcBitmap.getHeight());
	    		srcBitmap = BitmapOperation.createScaledBitmap(srcBitmap, (int)(scaleW*1500), 1500, true);
	    	}
    	}
    	
    	return srcBitmap;
    }
	
	/**
	 * Re-encodes the source, decodes it with a power-of-two sample size, then applies a matrix to
	 * reach the exact size. Example: a 2000x1000 source with newWidth 400 and newHeight 200 halves
	 * twice (be = 4) to 500x250. Scales of 0.8 and 0.8 then give 400x200. newWidth is clamped to
	 * the source width, but newHeight is not.
	 */
	public static Bitmap createScaledBitmap(Bitmap srcBitmap, float newWidth, float newHeight) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the re-decoded pixels match the source before sampling.
		srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		InputStream isBm = new ByteArrayInputStream(baos.toByteArray());

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		/**判断源图的宽高跟新图的宽高，让inSampleSize取最合适的值，既不让图片从内存上高出很多，又不因为原图太小而造成失真**/
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		newWidth = (newWidth > w) ? w : newWidth;
		int be = 1;
		// Halves only while the next halving would still be wider than newWidth, so sampling never
		// drops below the requested width.
		while (w / 2 > newWidth) {
			w = w / 2;
			h = h / 2;
			be *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inDither = false;  /*不进行图片抖动处理*/
		opt.inScaled = false;
		opt.inSampleSize = be;  /* 设置缩放比例*/
		// ARGB_8888 keeps the alpha channel that the PNG round trip preserves.
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;/*优先保证图片质量，不抖动，不压缩，尽最大努力还原图片*/

		// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哟
		Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(isBm, null, opt); /*选择最适合的比例因子先压缩一次*/
		Matrix m = new Matrix();/*利用Matrix精确压缩*/
		// The scale factors are computed from the halved w and h, so they are applied to the
		// sampled bitmap rather than to the original.
		float sx = newWidth / w;
		float sy = newHeight / h;
		m.postScale(sx, sy);

		if (sampledSrcBitmap == null) {
			Log.d(ImageLoader.class.getSimpleName(), "sampledSrcBitmap is null.");
		}
		Bitmap scaledBitmap = Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(),
				sampledSrcBitmap.getHeight(), m, true);

		try {
			isBm.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(ImageLoader.class.getSimpleName(), e.getMessage());
		}
		return scaledBitmap;
	}


}
