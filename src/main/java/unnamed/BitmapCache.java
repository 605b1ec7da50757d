/*
 * Keeps bitmaps in two in-memory tiers: an access-ordered map holding up to 30 strong references,
 * whose evicted entries move into a map of soft references. getBitmap checks the strong map, then
 * the soft map, then loads synchronously through ImageLoaderFacade. fetchAsync does the same
 * lookups but, for priority 100, runs a BitmapLoadTask on a cached thread pool and binds it to the
 * request through a TaskHolder tag, so repeated fetches of an equal request reuse the running
 * task. Every load ends in cacheBitmap, which stores the bitmap and delivers it to the request.
 * setCacheDir must be called before the first getInstance, because the constructor passes cacheDir
 * to FileUtils.createDir.
 */
package unnamed;

import android.graphics.Bitmap;

import com.xd.sdk.utils.FileUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class BitmapCache {
	
	/**
	 * Read once, when the singleton is built; a value set after the first getInstance never
	 * reaches FileUtils.createDir.
	 */
	private static String cacheDir;
	
	public static void setCacheDir(String dir){
		cacheDir = dir;
	}
	
	public static String getCacheDir(){
		return cacheDir;
	}

    /**
     * Given to each BitmapLoadTask; the implementation in fetchAsync forwards the result to
     * cacheBitmap, so async loads are stored and delivered the same way as synchronous ones.
     */
    interface BitmapCallback
    {
        public void onBitmapLoaded(Bitmap bitmap, ImageRequest request);
    }

    /**
     * 软引用的cache
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> softCache;

    /**
     * 固定大小的查找最少使用一次的cache
     */
    private HashMap<String, Bitmap> lruCache;

    /**
     * 固定大小的cache容量
     */
    private final int capacity = 30;

    /**
     * 执行任务的线程池
     */
    private ThreadPoolExecutor executor;

    /**
     * 单例对象
     */
    private static BitmapCache instance;

    /**
     * Creates the single instance on first use; the constructor also assigns instance itself.
     */
    public static BitmapCache getInstance()
    {
        if (instance == null)
        {
            instance = new BitmapCache();
        }

        return instance;
    }

    // 构造函数中进行初始化工作
    @SuppressWarnings("serial")
    private BitmapCache()
    {
        // Starts with capacity 15 (30 / 2); entries arrive here only when lruCache evicts them.
        softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(capacity / 2);

        // The third argument true makes the map access-ordered, so the eldest entry is the least
        // recently used one.
        lruCache = new LinkedHashMap<String, Bitmap>(capacity / 2, 0.75f, true)
        {
            // Runs after each put; once size passes 30, the eldest bitmap is copied into softCache
            // and dropped here, so adding the 31st distinct key demotes the least recently used
            // bitmap to a soft reference.
            protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
            {
                if (size() > capacity)
                {
                    //put到软引用cache中
                    String key = eldest.getKey();
                    softCache.put(key, new SoftReference<Bitmap>(eldest.getValue()));
                    return true;
                }

                return false;
            };
        };

        // thread pool
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        
        FileUtils.createDir(cacheDir);
        instance = this;
    }

    /**
     * 获取Bitmap,如果cache中没有,那么就同步加载
     */
    public Bitmap getBitmap(ImageRequest request)
    {
        if (request == null)
            return null;

        // Requests with caching disabled skip both maps; loadFromNetwork still goes through
        // cacheBitmap, which then only delivers.
        if (!request.isCacheEnabled())
        {
            return loadFromNetwork(request);
        }

        // A hit in the soft map is returned as is and is not promoted back into lruCache.
        Bitmap bitmap = getFromLru(request);
        if (bitmap == null)
        {
            bitmap = getFromSoft(request);   
        }

        if (bitmap == null)
        {
        	// 这里获取bitmap,通过同步获取
            bitmap = loadFromNetwork(request);
        }

        return bitmap;
    }

    /**
     * 缓存并获取Bitmap
     */
    public void fetchAsync(ImageRequest request)
    {

        // Requests without a url are ignored and nothing is delivered.
        if (request == null || request.url == null)
            return;

        if (request == null)
            return;

        // Memory hits are delivered with fromDisk true, while bitmaps from cacheBitmap are
        // delivered with false.
        if (request.isCacheEnabled())
        {
            Bitmap bitmap = getFromLru(request);
            if (bitmap != null)
            {
                //从内存获取图片
                deliver(bitmap, request, true);
                return;
            }
            bitmap = getFromSoft(request);
            if (bitmap != null)
            {
                deliver(bitmap, request, true);
                return;
            }
        }

        //check request priority
        if (request.priority == 100)
        {
            //创建异步任务
            BitmapLoadTask task = getTask(request);
            
            /**
             * 防止同一请求被重复加载
             */
            boolean shouldReset = false;
            if (task != null)
            {
                // A bound task is reused only when its request equals this one; otherwise the old
                // task is cancelled and replaced.
                shouldReset = !request.equals(task.getRequest());
            }

            //如果此时在任务池里没有这个任务,或者这个任务已释放,或者已经不同于此request, 那么需要new一个task
            if (task == null || shouldReset)
            {
                shouldReset = false;

                if (task != null)
                {
                    //将此ImageRequest原先绑定的任务取消
                    request.setTag(null);
                    //把此前的task取消
                    task.cancel();
                }

                task = new BitmapLoadTask(request, new BitmapCallback()
                {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, ImageRequest request)
                    {
                        cacheBitmap(bitmap, request);
                    }
                });

                //将此ImageRequest与新创建的这个task绑定,从而可以通过getTask得到Task
                request.setTag(new TaskHolder(task));
                // The new task's callback runs cacheBitmap on a pool thread once loading finishes.
                executor.execute(task);
            }
        }
        else
        {
            // Any priority other than 100 loads on the calling thread, then stores and delivers
            // through cacheBitmap.
            loadFromNetwork(request);
        }
    }

    /**
     * 是否已经有缓存
     */
    public boolean isCached(String url)
    {
        // Builds a throwaway request only so the key is computed exactly as the lookups compute
        // it.
        ImageRequest request = new ImageRequest(url);
        String key = request.getCacheKey();
        
        boolean isCached = false;

        Bitmap bitmap;
        boolean inLru;
        synchronized (lruCache)
        {
            // A recycled or null bitmap counts as not cached.
            inLru = lruCache.containsKey(key) && (bitmap = lruCache.get(key)) != null && !bitmap.isRecycled();
        }
        if (inLru)
        {
            isCached = true;
        }
        else if (softCache.containsKey(key))
        {
            SoftReference<Bitmap> softBitmap = softCache.get(key);
            if (softBitmap != null)
            {
                bitmap = softBitmap.get();
                if (bitmap != null && !bitmap.isRecycled())
                {
                    isCached = true;
                }
            }
        }
        
        if(isCached){
        	return true;
        }
        
        // When neither map holds a usable bitmap, ImageLoaderFacade.isCached decides.
        return ImageLoaderFacade.isCached(request);
    }

    private Bitmap getFromLru(ImageRequest request)
    {
        synchronized (lruCache)
        {
        	Bitmap bitmap = null;
        	
            String key = request.getCacheKey();
            if (lruCache.containsKey(key))
            {
                bitmap = lruCache.get(key);
                
                // Recycled bitmaps are treated as absent and their entries removed.
                if (bitmap != null && bitmap.isRecycled())
                {
                	bitmap = null;
                }
                
                if (bitmap != null)
                {
                	//LinkedHashMap是基于队列的HashMap,get取到之后再put一次，
                	//就相当于把它重新放在LinkedHashMap队尾，该元素就不是最少使用了.
                    lruCache.remove(key);
                	lruCache.put(key, bitmap);
                    return bitmap;
                }
                else
                {
                    // Drops entries whose value is null or recycled so later lookups miss straight
                    // away.
                    lruCache.remove(key);

                }
            }
        }

        return null;
    }

    private Bitmap getFromSoft(ImageRequest request)
    {
        String key = request.getCacheKey();
        SoftReference<Bitmap> softBitmap = softCache.get(key);
        if (softBitmap != null)
        {
            Bitmap bitmap = softBitmap.get();
            // A cleared or recycled soft reference is removed, so the next lookup falls through to
            // the network.
            if (bitmap == null || bitmap.isRecycled())
            {
                softCache.remove(request.getCacheKey());
            }
            else
            {
                return bitmap;
            }
        }
        return null;
    }

    private Bitmap loadFromNetwork(ImageRequest request)
    {
        Bitmap bitmap = ImageLoaderFacade.load(request);
        cacheBitmap(bitmap, request);

        return bitmap;
    }

    /**
     * Stores only non-null bitmaps for cache-enabled requests, replacing any bitmap under the same
     * key, then always calls deliver, including for null.
     */
    void cacheBitmap(Bitmap bitmap, ImageRequest request)
    {
        if (bitmap != null && request.isCacheEnabled())
        {
            synchronized (lruCache)
            {
                String key = request.getCacheKey();
                //移除原先key的缓存图片
                lruCache.remove(key);
                lruCache.put(key, bitmap);
            }
        }

        deliver(bitmap, request, false);
    }

    /**
     * A null bitmap calls request.clearTag() instead of delivering; otherwise the bitmap and the
     * fromDisk flag go to the request.
     */
    private static void deliver(Bitmap bitmap, ImageRequest request, boolean fromDisk)
    {
        if (bitmap == null)
        {
            request.clearTag();
        }
        else
        {
            request.deliverBitmap(bitmap, fromDisk);
        }
    }

    /**
     * Returns the bound task only when the tag is a TaskHolder whose weak reference still holds
     * it; null otherwise, which makes fetchAsync start a new task.
     */
    protected static BitmapLoadTask getTask(ImageRequest request)
    {
        Object tag = request.getTag();

        if (tag != null && tag instanceof TaskHolder)
        {
            return ((TaskHolder) tag).getTask();
        }
        return null;
    }
    
    /**
     * Wraps the task in a WeakReference, so the request's tag alone does not keep the task
     * reachable.
     */
    static final class TaskHolder{
    	private WeakReference<BitmapLoadTask> taskRef;    	
    	
    	
    	public TaskHolder(BitmapLoadTask task){
    		this.taskRef = new WeakReference<BitmapLoadTask>(task);
    	}
    	
    	public BitmapLoadTask getTask(){
    		if(taskRef != null){
    			return taskRef.get();
    		}
    		return null;
    	}
    }
}
