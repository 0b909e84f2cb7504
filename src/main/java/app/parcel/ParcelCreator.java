package app.parcel;

import cmp.settings.LocaleContextWrapper;

import service.ConfigFlags;
import service.BinderSession;
import service.BinderHolder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;

import payload.BundledPayload;
import payload.IntentBundle;

import app.core.BundleHolder;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import com.facebook.B_2;
import com.facebook.u_2;
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import java.util.ArrayList;

import extras.ParcelableExtras;

public final class ParcelCreator
   implements Parcelable.Creator {
   public final int type;

   public ParcelCreator(final int type) {
      this.type = type;
   }

   @Override
   public final Object createFromParcel(final Parcel parcel) {
      switch (this.type) {
         case 0: {
            byte[] bytes = null;
            int end = LocaleContextWrapper.readHeader(parcel);
            String text = null;
            boolean flag = false;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        LocaleContextWrapper.skipUnknownField(header, parcel);
                     } else {
                        text = LocaleContextWrapper.readString(header, parcel);
                     }
                  } else {
                     bytes = LocaleContextWrapper.readByteArray(header, parcel);
                  }
               } else {
                  flag = LocaleContextWrapper.readBoolean(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new FlaggedPayload(flag, bytes, text);
         }
         case 1: {
            int end = LocaleContextWrapper.readHeader(parcel);
            boolean flag = false;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               if ((char)header != '\u0001') {
                  LocaleContextWrapper.skipUnknownField(header, parcel);
               } else {
                  flag = LocaleContextWrapper.readBoolean(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new FlagHolder(flag);
         }
         case 2: {
            int end = LocaleContextWrapper.readHeader(parcel);
            PendingIntent intent = null;
            String firstText = null;
            String secondText = null;
            ArrayList items = null;
            String thirdText = null;
            int number = 0;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               switch ((char)header) {
                  case 1:
                     intent = (PendingIntent)LocaleContextWrapper.readParcelable(parcel, header, PendingIntent.CREATOR);
                     break;
                  case 2:
                     firstText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 3:
                     secondText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 4:
                     items = LocaleContextWrapper.readStringList(header, parcel);
                     break;
                  case 5:
                     thirdText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 6:
                     number = LocaleContextWrapper.readInt(header, parcel);
                     break;
                  default:
                     LocaleContextWrapper.skipUnknownField(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new SaveAccountLinkingTokenRequest(intent, firstText, secondText, items, thirdText, number);
         }
         case 3: {
            int end = LocaleContextWrapper.readHeader(parcel);
            PendingIntent intent = null;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               if ((char)header != '\u0001') {
                  LocaleContextWrapper.skipUnknownField(header, parcel);
               } else {
                  intent = (PendingIntent)LocaleContextWrapper.readParcelable(parcel, header, PendingIntent.CREATOR);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new PendingIntentHolder(intent);
         }
         case 4: {
            int end = LocaleContextWrapper.readHeader(parcel);
            StringPair pair = null;
            String text = null;
            int number = 0;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        LocaleContextWrapper.skipUnknownField(header, parcel);
                     } else {
                        number = LocaleContextWrapper.readInt(header, parcel);
                     }
                  } else {
                     text = LocaleContextWrapper.readString(header, parcel);
                  }
               } else {
                  pair = (StringPair)LocaleContextWrapper.readParcelable(parcel, header, StringPair.CREATOR);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new RequestHolder(pair, text, number);
         }
         case 5: {
            int end = LocaleContextWrapper.readHeader(parcel);
            PendingIntent intent = null;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               if ((char)header != '\u0001') {
                  LocaleContextWrapper.skipUnknownField(header, parcel);
               } else {
                  intent = (PendingIntent)LocaleContextWrapper.readParcelable(parcel, header, PendingIntent.CREATOR);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new IntentHolder(intent);
         }
         case 6: {
            int end = LocaleContextWrapper.readHeader(parcel);
            String firstText = null;
            String secondText = null;
            String thirdText = null;
            String fourthText = null;
            Uri uri = null;
            String fifthText = null;
            String sixthText = null;
            String seventhText = null;
            ParcelableExtras extras = null;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               switch ((char)header) {
                  case 1:
                     firstText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 2:
                     secondText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 3:
                     thirdText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 4:
                     fourthText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 5:
                     uri = (Uri)LocaleContextWrapper.readParcelable(parcel, header, Uri.CREATOR);
                     break;
                  case 6:
                     fifthText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 7:
                     sixthText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 8:
                     seventhText = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 9:
                     extras = (ParcelableExtras)LocaleContextWrapper.readParcelable(parcel, header, ParcelableExtras.CREATOR);
                     break;
                  default:
                     LocaleContextWrapper.skipUnknownField(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new WebClient(firstText, secondText, thirdText, fourthText, uri, fifthText, sixthText, seventhText, extras);
         }
         case 7: {
            int end = LocaleContextWrapper.readHeader(parcel);
            String first = null;
            String second = null;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     LocaleContextWrapper.skipUnknownField(header, parcel);
                  } else {
                     second = LocaleContextWrapper.readString(header, parcel);
                  }
               } else {
                  first = LocaleContextWrapper.readString(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new StringPair(first, second);
         }
         case 8: {
            int end = LocaleContextWrapper.readHeader(parcel);
            long time = 0L;
            byte[] bytes = null;
            String text = null;
            Bundle bundle = null;
            int code = 0;
            int status = 0;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        if (field != 4) {
                           if (field != 5) {
                              if (field != 1000) {
                                 LocaleContextWrapper.skipUnknownField(header, parcel);
                              } else {
                                 code = LocaleContextWrapper.readInt(header, parcel);
                              }
                           } else {
                              bundle = LocaleContextWrapper.readBundle(header, parcel);
                           }
                        } else {
                           bytes = LocaleContextWrapper.readByteArray(header, parcel);
                        }
                     } else {
                        time = LocaleContextWrapper.readLong(header, parcel);
                     }
                  } else {
                     status = LocaleContextWrapper.readInt(header, parcel);
                  }
               } else {
                  text = LocaleContextWrapper.readString(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new BundledPayload(code, text, status, time, bytes, bundle);
         }
         case 9: {
            int end = LocaleContextWrapper.readHeader(parcel);
            PendingIntent intent = null;
            Bundle bundle = null;
            byte[] bytes = null;
            int code = 0;
            int status = 0;
            int number = 0;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        if (field != 4) {
                           if (field != 5) {
                              if (field != 1000) {
                                 LocaleContextWrapper.skipUnknownField(header, parcel);
                              } else {
                                 code = LocaleContextWrapper.readInt(header, parcel);
                              }
                           } else {
                              bytes = LocaleContextWrapper.readByteArray(header, parcel);
                           }
                        } else {
                           bundle = LocaleContextWrapper.readBundle(header, parcel);
                        }
                     } else {
                        number = LocaleContextWrapper.readInt(header, parcel);
                     }
                  } else {
                     intent = (PendingIntent)LocaleContextWrapper.readParcelable(parcel, header, PendingIntent.CREATOR);
                  }
               } else {
                  status = LocaleContextWrapper.readInt(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new IntentBundle(code, status, intent, number, bundle, bytes);
         }
         case 10: {
            int end = LocaleContextWrapper.readHeader(parcel);
            Bundle bundle = null;
            int first = 0;
            int second = 0;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        LocaleContextWrapper.skipUnknownField(header, parcel);
                     } else {
                        bundle = LocaleContextWrapper.readBundle(header, parcel);
                     }
                  } else {
                     second = LocaleContextWrapper.readInt(header, parcel);
                  }
               } else {
                  first = LocaleContextWrapper.readInt(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new BundleHolder(first, second, bundle);
         }
         case 11: {
            int end = LocaleContextWrapper.readHeader(parcel);
            String text = null;
            GoogleSignInOptions options = null;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 2) {
                  if (field != 5) {
                     LocaleContextWrapper.skipUnknownField(header, parcel);
                  } else {
                     options = (GoogleSignInOptions)LocaleContextWrapper.readParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                  }
               } else {
                  text = LocaleContextWrapper.readString(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new SignInConfiguration(text, options);
         }
         case 12: {
            int end = LocaleContextWrapper.readHeader(parcel);
            int first = 0;
            PendingIntent intent = null;
            String text = null;
            int second = 0;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        if (field != 4) {
                           LocaleContextWrapper.skipUnknownField(header, parcel);
                        } else {
                           text = LocaleContextWrapper.readString(header, parcel);
                        }
                     } else {
                        intent = (PendingIntent)LocaleContextWrapper.readParcelable(parcel, header, PendingIntent.CREATOR);
                     }
                  } else {
                     second = LocaleContextWrapper.readInt(header, parcel);
                  }
               } else {
                  first = LocaleContextWrapper.readInt(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new ConnectionResult(second, intent, text);
         }
         case 13: {
            int end = LocaleContextWrapper.readHeader(parcel);
            int number = 0;
            String text = null;
            long time = -1L;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        LocaleContextWrapper.skipUnknownField(header, parcel);
                     } else {
                        time = LocaleContextWrapper.readLong(header, parcel);
                     }
                  } else {
                     number = LocaleContextWrapper.readInt(header, parcel);
                  }
               } else {
                  text = LocaleContextWrapper.readString(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new Feature(text, number, time);
         }
         case 14: {
            int end = LocaleContextWrapper.readHeader(parcel);
            String text = null;
            IBinder binder = null;
            boolean firstFlag = false;
            boolean secondFlag = false;
            boolean thirdFlag = false;
            boolean fourthFlag = false;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               switch ((char)header) {
                  case 1:
                     text = LocaleContextWrapper.readString(header, parcel);
                     break;
                  case 2:
                     firstFlag = LocaleContextWrapper.readBoolean(header, parcel);
                     break;
                  case 3:
                     secondFlag = LocaleContextWrapper.readBoolean(header, parcel);
                     break;
                  case 4:
                     binder = LocaleContextWrapper.readStrongBinder(header, parcel);
                     break;
                  case 5:
                     thirdFlag = LocaleContextWrapper.readBoolean(header, parcel);
                     break;
                  case 6:
                     fourthFlag = LocaleContextWrapper.readBoolean(header, parcel);
                     break;
                  default:
                     LocaleContextWrapper.skipUnknownField(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new BinderHolder(text, firstFlag, secondFlag, binder, thirdFlag, fourthFlag);
         }
         case 15: {
            int end = LocaleContextWrapper.readHeader(parcel);
            boolean flag = false;
            int second = 0;
            String text = null;
            int first = 0;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        if (field != 4) {
                           LocaleContextWrapper.skipUnknownField(header, parcel);
                        } else {
                           second = LocaleContextWrapper.readInt(header, parcel);
                        }
                     } else {
                        first = LocaleContextWrapper.readInt(header, parcel);
                     }
                  } else {
                     text = LocaleContextWrapper.readString(header, parcel);
                  }
               } else {
                  flag = LocaleContextWrapper.readBoolean(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new ConfigFlags(first, second, text, flag);
         }
         case 16: {
            int end = LocaleContextWrapper.readHeader(parcel);
            boolean firstFlag = false;
            boolean secondFlag = false;
            String text = null;
            IBinder binder = null;

            while(parcel.dataPosition() < end) {
               int header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        if (field != 4) {
                           LocaleContextWrapper.skipUnknownField(header, parcel);
                        } else {
                           secondFlag = LocaleContextWrapper.readBoolean(header, parcel);
                        }
                     } else {
                        firstFlag = LocaleContextWrapper.readBoolean(header, parcel);
                     }
                  } else {
                     binder = LocaleContextWrapper.readStrongBinder(header, parcel);
                  }
               } else {
                  text = LocaleContextWrapper.readString(header, parcel);
               }
            }

            LocaleContextWrapper.finishHeader(end, parcel);
            return new BinderSession(text, binder, firstFlag, secondFlag);
         }
         case 17:
            return MediaBrowserCompat.MediaItem.CREATOR.createFromParcel(parcel);
         case 18: {
            int sdkInt = Build.VERSION.SDK_INT;
            Object source = MediaDescription.CREATOR.createFromParcel(parcel);
            MediaDescriptionCompat compat;
            if (source != null) {
               MediaDescription description = (MediaDescription)source;
               String mediaId = description.getMediaId();
               CharSequence title = description.getTitle();
               CharSequence subtitle = description.getSubtitle();
               CharSequence descriptionText = description.getDescription();
               Bitmap iconBitmap = description.getIconBitmap();
               Uri iconUri = description.getIconUri();
               Bundle extras = description.getExtras();
               // The media URI may have been stored in the extras instead of the description itself
               Uri mediaUri;
               if (extras != null) {
                  MediaSessionCompat.ensureClassLoader(extras);
                  mediaUri = (Uri)extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
               } else {
                  mediaUri = null;
               }
               if (mediaUri != null) {
                  if (extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
                     extras = null;
                  } else {
                     extras.remove("android.support.v4.media.description.MEDIA_URI");
                     extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                  }
               }
               if (mediaUri == null) {
                  if (sdkInt >= 23) {
                     mediaUri = description.getMediaUri();
                  } else {
                     mediaUri = null;
                  }
               }
               compat = new MediaDescriptionCompat.Builder().setMediaId(mediaId).setTitle(title).setSubtitle(subtitle).setDescription(descriptionText)
                  .setIconBitmap(iconBitmap).setIconUri(iconUri).setExtras(extras).setMediaUri(mediaUri).build();
            } else {
               compat = null;
            }
            return compat;
         }
         case 19:
            return MediaMetadataCompat.CREATOR.createFromParcel(parcel);
         case 20:
            return RatingCompat.CREATOR.createFromParcel(parcel);
         case 21:
            return MediaSessionCompat.QueueItem.CREATOR.createFromParcel(parcel);
         case 22: {
            // The session's result receiver wrapper holds just this receiver.
            return ResultReceiver.CREATOR.createFromParcel(parcel);
         }
         case 23:
            return MediaSessionCompat.Token.CREATOR.createFromParcel(parcel);
         case 24: {
            // Volume type, control type, max and current volume, then the audio stream.
            return ParcelableVolumeInfo.CREATOR.createFromParcel(parcel);
         }
         case 25:
            return PlaybackStateCompat.CREATOR.createFromParcel(parcel);
         case 26:
            return new com.facebook.a_2(parcel);
         case 27:
            return new com.facebook.FacebookRequestError(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), false, null, null);
         case 28:
            return new u_2(parcel);
         default:
            return new B_2(parcel);
      }
   }

   @Override
   public final Object[] newArray(final int size) {
      switch (this.type) {
         case 0:
            return new FlaggedPayload[size];
         case 1:
            return new FlagHolder[size];
         case 2:
            return new SaveAccountLinkingTokenRequest[size];
         case 3:
            return new PendingIntentHolder[size];
         case 4:
            return new RequestHolder[size];
         case 5:
            return new IntentHolder[size];
         case 6:
            return new WebClient[size];
         case 7:
            return new StringPair[size];
         case 8:
            return new BundledPayload[size];
         case 9:
            return new IntentBundle[size];
         case 10:
            return new BundleHolder[size];
         case 11:
            return new SignInConfiguration[size];
         case 12:
            return new ConnectionResult[size];
         case 13:
            return new Feature[size];
         case 14:
            return new BinderHolder[size];
         case 15:
            return new ConfigFlags[size];
         case 16:
            return new BinderSession[size];
         case 17:
            return new MediaBrowserCompat.MediaItem[size];
         case 18:
            return new MediaDescriptionCompat[size];
         case 19:
            return new MediaMetadataCompat[size];
         case 20:
            return new RatingCompat[size];
         case 21:
            return new MediaSessionCompat.QueueItem[size];
         case 22:
            return new ResultReceiver[size];
         case 23:
            return new MediaSessionCompat.Token[size];
         case 24:
            return new ParcelableVolumeInfo[size];
         case 25:
            return new PlaybackStateCompat[size];
         case 26:
            return new com.facebook.a_2[size];
         case 27:
            return new com.facebook.FacebookRequestError[size];
         case 28:
            return new u_2[size];
         default:
            return new B_2[size];
      }
   }
}
