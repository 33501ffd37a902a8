/*
 * Fires a large batch of web API calls from background threads to exercise the accessor under
 * repeated load. test starts five AsyncTasks, and each runs loops that call BrireDorWebApiAccessor
 * with fixed arguments. The listeners passed to those calls have empty bodies, and each call is
 * followed by one debug log line. No results are kept or returned, so the only visible effects are
 * the requests themselves, the log lines and any crash reports from the catch blocks. Whether the
 * tasks overlap depends on the executor that AsyncTask.execute() uses on the running platform
 * version.
 */
package com.briredor.utils;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.Bundle;
import com.briredor.api.webmodels.CouponsCollection;
import com.briredor.api.webmodels.ProfilesCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;

public class TestClient {
    private static final String TAG = TestClient.class.getSimpleName();

    /**
     * The first task makes 1200 calls (100 + 1000 + 100) and each of the other four makes 2000
     * (1000 + 1000), for 9200 calls in all. The method returns as soon as the five tasks are
     * queued.
     */
    public static void test(){
        // First task: profile, coupon and following requests in three sequential loops inside one
        // try block.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // 100 profile lookups, always for the same id string.
                    for(int i = 0; i < 100; ++i){
                        // Both callbacks are empty, so neither the fetched profile nor any error
                        // reaches this task.
                        BrireDorWebApiAccessor.getProfile("1",new BrireDorResultListener<Profile>() {

                            @Override
                            public void onResult(Profile data) {
                            }

                            @Override
                            public void onError(BrireDorWebException error) {

                            }
                        });
                        // Written once per iteration, right after the accessor call returns.
                        Log.d(TAG,"qaz");
                    }
                    // 1000 coupon requests for the current user.
                    for(int i = 0; i < 1000; ++i){
                        BrireDorWebApiAccessor.getMyCoupons(new BrireDorResultListener<CouponsCollection>() {

                            @Override
                            public void onResult(CouponsCollection coupons) {
                            }

                            @Override
                            public void onError(BrireDorWebException error) {

                            }
                        });
                        Log.d(TAG,"qaz");
                    }
                    // 100 requests for the list of profiles the current user follows.
                    for(int i = 0; i < 100; ++i){
                        BrireDorWebApiAccessor.getMyFollowing(new BrireDorResultListener<ProfilesCollection>() {

                            @Override
                            public void onResult(ProfilesCollection following) {
                            }

                            @Override
                            public void onError(BrireDorWebException error) {

                            }
                        });
                        Log.d(TAG,"qaz");
                    }
                } catch (BrireDorWebException theE) {
                } catch (Exception theE) {
                    // Any exception here ends all remaining loops of this task. A
                    // BrireDorWebException is caught above this block and is neither logged nor
                    // reported.
                    Crashlytics.logException(theE);
                    // After sending the crash report, the trace is also printed locally.
                    theE.printStackTrace();
                }
                // The Void result means nothing is handed on once the background work ends.
                return null;
            }
        }.execute();
        
        // Second task: 1000 profile lookups, then 1000 bundle sends. The third, fourth and fifth
        // tasks repeat this same pair of loops.
        new AsyncTask<Void, Void, Void>() {
       
         @Override
         protected Void doInBackground(Void... params) {
             // The lookup and cast run before the try, so a ClassCastException from this cast is
             // not caught by the block below.
             ProfileProxy profileProxy = (ProfileProxy)Model.instance().getProxy("profile.proxy");
             try {
                 for(int i = 0; i < 1000; ++i){
                     // Uses the same fixed id as the first task.
                     BrireDorWebApiAccessor.getProfile("1",new BrireDorResultListener<Profile>() {

                         @Override
                         public void onResult(Profile data) {
                         }

                         @Override
                         public void onError(BrireDorWebException error) {

                         }
                     });
                     Log.d(TAG,"qaz");
                 }
                 for(int i = 0; i < 1000; ++i){
                     // Each send passes the same fixed string and a true flag, and the returned
                     // Bundle is ignored.
                     BrireDorWebApiAccessor.sendBundle("eqweq", true, new BrireDorResultListener<Bundle>() {
                      
                      @Override
                      public void onResult(Bundle data) {
                      }
                      
                      @Override
                      public void onError(BrireDorWebException error) {
                         
                      } 
                     });
                     
                     // One log line per send, written after the call returns.
                     Log.d(TAG,"qaz");
                 }
             } catch (Exception theE) {
                 // Any exception stops both loops of this task; the error is reported and then
                 // printed.
                 Crashlytics.logException(theE);
                 theE.printStackTrace();
             }
             return null;
         }
     }.execute();
        // Third task, making the same requests as the second.
        new AsyncTask<Void, Void, Void>() {
            
            @Override
            protected Void doInBackground(Void... params) {
                // Same lookup as in the second task, and it is also outside the try.
                ProfileProxy profileProxy = (ProfileProxy)Model.instance().getProxy("profile.proxy");
                try {
                    for(int i = 0; i < 1000; ++i){
                        BrireDorWebApiAccessor.getProfile("1",new BrireDorResultListener<Profile>() {
                            
                            @Override
                            public void onResult(Profile data) {
                            }
                            
                            @Override
                            public void onError(BrireDorWebException error) {
                                
                            }
                        });
                        
                        Log.d(TAG,"qaz");
                    }
                    // 1000 more bundle sends with the same arguments.
                    for(int i = 0; i < 1000; ++i){
                        BrireDorWebApiAccessor.sendBundle("eqweq", true, new BrireDorResultListener<Bundle>() {
                            
                            @Override
                            public void onResult(Bundle data) {
                            }
                            
                            @Override
                            public void onError(BrireDorWebException error) {
                                
                            } 
                        });
                        
                        Log.d(TAG,"qaz");
                    }
                } catch (Exception theE) {
                    Crashlytics.logException(theE);
                    theE.printStackTrace();
                }
                return null;
            }
        }.execute();
        
        // Fourth task, making the same requests as the second, but its catch only prints the
        // trace.
        new AsyncTask<Void, Void, Void>() {
            
            @Override
            protected Void doInBackground(Void... params) {
                ProfileProxy profileProxy = (ProfileProxy)Model.instance().getProxy("profile.proxy");
                try {
                    for(int i = 0; i < 1000; ++i){
                        BrireDorWebApiAccessor.getProfile("1",new BrireDorResultListener<Profile>() {
                            
                            @Override
                            public void onResult(Profile data) {
                            }
                            
                            @Override
                            public void onError(BrireDorWebException error) {
                                
                            }
                        });
                        
                        Log.d(TAG,"qaz");
                    }
                    for(int i = 0; i < 1000; ++i){
                        BrireDorWebApiAccessor.sendBundle("eqweq", true, new BrireDorResultListener<Bundle>() {
                            
                            @Override
                            public void onResult(Bundle data) {
                            }
                            
                            @Override
                            public void onError(BrireDorWebException error) {
                                
                            } 
                        });
                        
                        Log.d(TAG,"qaz");
                    }
                } catch (Exception theE) {
                    // Unlike the other tasks, this one sends no crash report here.
                    theE.printStackTrace();
                }
                return null;
            }
        }.execute();

        // Fifth task, running the same two loops once more.
        new AsyncTask<Void, Void, Void>() {
       
         @Override
         protected Void doInBackground(Void... params) {
             ProfileProxy profileProxy = (ProfileProxy)Model.instance().getProxy("profile.proxy");
             try {
                 for(int i = 0; i < 1000; ++i){
                     BrireDorWebApiAccessor.getProfile("1",new BrireDorResultListener<Profile>() {
      
                         @Override
                         public void onResult(Profile data) {
                         }
      
                         @Override
                         public void onError(BrireDorWebException error) {
      
                         }
                     });
                     Log.d(TAG,"qaz");
                 }
                 for(int i = 0; i < 1000; ++i){
                     BrireDorWebApiAccessor.sendBundle("eqweq", true, new BrireDorResultListener<Bundle>() {
                      
                      @Override
                      public void onResult(Bundle data) {
                      }
                      
                      @Override
                      public void onError(BrireDorWebException error) {
                         
                      } 
                     });
                     
                     Log.d(TAG,"qaz");
                 }
             } catch (Exception theE) {
                 // Reports and prints any exception, which ends this task's remaining loops.
                 Crashlytics.logException(theE);
                 theE.printStackTrace();
             }
             return null;
         }
     }.execute();
    }
}
