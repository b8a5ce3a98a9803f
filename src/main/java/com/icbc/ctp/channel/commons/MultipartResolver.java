/*
 * Parses multipart upload requests with Apache Commons FileUpload while capping how many uploads
 * run at once. resolveMultipart first takes a concurrency slot under the shared lock. The slot
 * comes from the per-type limit configured through setParaNumType, or otherwise from the general
 * paraNum limit. It then parses the body, and parseFileItems splits the items into files and form
 * parameters that are wrapped in a MultipartChannelRequest. A finally block releases the slot once
 * parsing ends, whether it succeeded or failed. Per-type limits exist only after setParaNumType
 * runs, since that call also creates the live count map.
 */
package com.icbc.ctp.channel.commons;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.flow.exceptions.ChannelException;
import com.icbc.ctp.utility.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class MultipartResolver {

	/**
	 * Configured concurrency limit per upload type, keyed by the ctp_uptype parameter; types with
	 * no entry here share the paraNum limit instead.
	 */
	private Map<String, Integer> paraNumType=new HashMap<String,Integer>(5);
	/**
	 * Per-file byte limit passed to setFileSizeMax; reqSize caps the whole request through
	 * setSizeMax.
	 */
	private int maxContentLenth = 10000000;

	/**
	 * Maximum number of concurrent uploads whose type has no entry in paraNumType, counted in
	 * curThreadNum.
	 */
	private int paraNum = 50;
    /**
     * Items up to this many bytes stay in memory; larger ones are written under tempDirectory.
     */
    private int sizeThreshold = 1024000;
    private String tempDirectory = "c:/temp/";
    private int reqSize = 100000000;
    private String headerEncoding = "utf-8";
    private String requestEncoding = "utf-8";
	/**
	 * Live count of in-flight uploads without a configured type; resolveMultipart changes it only
	 * while holding lock.
	 */
	private int curThreadNum=0;
	// 同步处理锁，guards the concurrency counters
	private ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Live in-flight count per configured type, created and zeroed by setParaNumType and updated
	 * under lock.
	 */
	private Map<String, Integer> curParaNumType;

	private static Log fileLog = LogFactory.getFileLog();

	
	public boolean isMultipart(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}

	
	public MultipartChannelRequest resolveMultipart(final HttpServletRequest request)
			throws ChannelException {
		
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (!isMultipart) {
			throw new ChannelException("channel4ctp-0009", "There is not a file upload request.");
		}	
		
		// The type picks which limit applies; a value with no entry in paraNumType falls back to
		// the general paraNum count.
		String uptype = request.getParameter("ctp_uptype");
		
		try{
			lock.lock();
			if (paraNumType.containsKey(uptype)){
				int curTypeNum = curParaNumType.get(uptype);
				int maxTypeNum = paraNumType.get(uptype);
				// Example: with a limit of 3 for a type and 3 already running, the increment gives
				// 4 > 3, so the request is refused with channel4ctp-0042; the stored count stays 3
				// because the put below is skipped.
				if (++curTypeNum > maxTypeNum){
					curTypeNum--;
					throw new ChannelException("channel4ctp-0042",
							"Concurrency of file upload over max size "+maxTypeNum,
							new Object[]{maxTypeNum});			
				} 	
				curParaNumType.put(uptype, curTypeNum);
            }else{
            	// Same check against paraNum, but here the shared field itself was incremented, so
            	// it is undone before refusing.
            	curThreadNum ++;
        		if (curThreadNum>paraNum){
        			curThreadNum --;
        			throw new ChannelException("channel4ctp-0042","Concurrency of file upload over max size "+ paraNum,new Object[]{paraNum});			
        		}
            }
		}finally{
			lock.unlock();
		}


		// Use Apache FileUpload to parse the request.
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();

			File tempDir = null;
			tempDir = new File(tempDirectory);

			// Creates the temp directory if it is missing, before it is used as the repository for
			// items over the threshold.
			if (!tempDir.exists()) {
				tempDir.mkdir();
			}

			factory.setRepository(tempDir);
			factory.setSizeThreshold(sizeThreshold);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setHeaderEncoding(headerEncoding);
			upload.setFileSizeMax(maxContentLenth);
			upload.setSizeMax(reqSize);

			// Form fields are decoded with the request's own charset, falling back to
			// requestEncoding when the container reports none.
			String encoding = request.getCharacterEncoding();
			if (encoding == null) {
				encoding = requestEncoding;
			}

			if (fileLog.isDebugEnabled()) {
				fileLog.debug("->file:MultipartResolver",
						"file upload  headerEncoding=" + headerEncoding
								+ " requestEncoding=" + requestEncoding);
			}
			// Size limits are enforced while parsing: exceeding the per-file or the whole-request
			// limit makes parseRequest throw, and the catch below turns that into
			// channel4ctp-0044.
			List<FileItem> fileItems = upload.parseRequest(request);
			// Use helper class to process multi-part form data.
			MultipartParsingResult parsingResult = parseFileItems(fileItems,
					encoding);
			// if we reach here, parsing should have been successful!

			// Wrap the request with the parsed files and parameters.
			return new MultipartChannelRequest(request,
					parsingResult.getMultipartFiles(),
					parsingResult.getMultipartParameters());

		} catch (Exception e) {

			// Every failure, including a ChannelException from parseFileItems, is rewrapped under
			// code channel4ctp-0044 with the cause kept.
			throw new ChannelException("channel4ctp-0044","handle file upload has an error",e);
		} finally {
			// Returns the slot taken above on both success and failure; this point is reached only
			// after a slot was granted, because a refused request threw before this try.
			try{
				lock.lock();
				if (paraNumType.containsKey(uptype)){
					int curTypeNum = curParaNumType.get(uptype);
					curTypeNum--;
					curParaNumType.put(uptype, curTypeNum);		
	            }else{
	            	curThreadNum --;
	            }
			}finally{
				lock.unlock();
			}
		    
		}

	}

	/**
	 * Splits parsed items into form fields, mapped from name to an array of values, and uploaded
	 * files, keyed by the MultipartFile's name.
	 */
	public MultipartParsingResult parseFileItems(List<FileItem> fileItems,
			String encoding) throws ChannelException {
		Map<String, MultipartFile> multipartFiles = new HashMap<String, MultipartFile>();
		Map<String, String[]> multipartParameters = new HashMap<String, String[]>();
		// Loop through items.
		Iterator<FileItem> it = fileItems.iterator();
		while (it.hasNext()) {
			FileItem fileItem = (FileItem) it.next();

			if (fileItem.isFormField()) {

				// Item is a normal form field, so handle it as a parameter.
				String value = null;

				// Without an encoding the item's default decoding is used; a charset the item
				// cannot decode with aborts the whole parse with channel4ctp-0010.
				if (encoding != null) {
					try {
						value = fileItem.getString(encoding);
					} catch (Exception e) {
						throw new ChannelException("channel4ctp-0010", "Get file "
								+ fileItem.getName() + " encoding fail.", e,new Object[]{fileItem.getName(),e.getMessage()});
					}
				} else {
					value = fileItem.getString();
				}

				String[] curParam = (String[]) multipartParameters
						.get(fileItem.getFieldName());
				// Repeated field names keep every value: a second field with the same name adds
				// its value to the existing array instead of replacing it.
				if (curParam == null) {
					// New String array.
					multipartParameters.put(fileItem.getFieldName(),
							new String[] { value });
				} else {

					// Concatenate existing String array and a new String.
					String[] newParam = StringUtil
							.addStringToArray(curParam, value);
					multipartParameters
							.put(fileItem.getFieldName(), newParam);
				}

			} else {

				// Item is a file upload, so we create a MultipartFile
				// object for it.

				MultipartFile file = new MultipartFile(fileItem);
				// A later file whose MultipartFile name matches an earlier one replaces it in the
				// map.
				multipartFiles.put(file.getName(), file);

				if (fileLog.isDebugEnabled()) {
					fileLog.debug("->file:MultipartResolver",
							"Upload file name=" + fileItem.getName());
				}
			}
		}
		return new MultipartParsingResult(multipartFiles, multipartParameters);
	}

   /**
    * Holder pairing the two maps built by parseFileItems, keeping the references it is given.
    */
   static protected class MultipartParsingResult {

        private final Map<String, MultipartFile> multipartFiles;

        private final Map<String, String[]> multipartParameters;

        public MultipartParsingResult(Map<String, MultipartFile> multipartFiles, Map<String, String[]> multipartParameters) {
            this.multipartFiles = multipartFiles;
            this.multipartParameters = multipartParameters;
        }

        public Map<String, MultipartFile> getMultipartFiles() {
            return multipartFiles;
        }

        public Map<String, String[]> getMultipartParameters() {
            return multipartParameters;
        }

    }

    public int getMaxContentLenth() {
		return maxContentLenth;
	}

	public void setMaxContentLenth(int maxContentLenth) {
		this.maxContentLenth = maxContentLenth;
	}

	public int getParaNum() {
		return paraNum;
	}

	public void setParaNum(int paraNum) {
		this.paraNum = paraNum;
	}

	public int getSizeThreshold() {
		return sizeThreshold;
	}

	public void setSizeThreshold(int sizeThreshold) {
		this.sizeThreshold = sizeThreshold;
	}

	public String getTempDirectory() {
		return tempDirectory;
	}

	public void setTempDirectory(String tempDirectory) {
		this.tempDirectory = tempDirectory;
	}

	public int getReqSize() {
		return reqSize;
	}

	public void setReqSize(int reqSize) {
		this.reqSize = reqSize;
	}

	public String getHeaderEncoding() {
		return headerEncoding;
	}

	public void setHeaderEncoding(String headerEncoding) {
		this.headerEncoding = headerEncoding;
	}

	/**
	 * Returns the live count of untyped uploads in flight, not the paraNum limit.
	 */
	public int getThreadNum() {
		return curThreadNum;
	}

	/**
	 * Writes the live untyped counter directly, without taking lock.
	 */
	public void setThreadNum(int threadNum) {
		this.curThreadNum = threadNum;
	}
	
	public String getRequestEncoding() {
		return requestEncoding;
	}

	public void setRequestEncoding(String requestEncoding) {
		this.requestEncoding = requestEncoding;
	}

	//paraNumType说明：key：表示业务类型，value：业务逻辑的最大并发数
	public void setParaNumType(Map<String, String> paraNumType) {
        // Limits are added to any already configured; live counts start at zero only for types
        // not yet counted, so uploads still in flight keep theirs.
        Iterator<Map.Entry<String, String>> it = paraNumType.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String tmpkey = entry.getKey();
            // A non-numeric limit throws NumberFormatException, and entries already put by this
            // call stay applied.
            int tmpvalue = Integer.parseInt(entry.getValue());
            this.paraNumType.put(tmpkey, tmpvalue);
        }
        if (this.curParaNumType == null) {
            this.curParaNumType = new Hashtable<String,Integer>(5);
        }
        for (String key: paraNumType.keySet()) {
            if (!this.curParaNumType.containsKey(key)) {
                this.curParaNumType.put(key, 0);
            }
        }
	}
	/**
	 * Lists the configuration values, including per-type limits but not live counts, with no
	 * separator between them.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("fileupload definition: ");
		sb.append("maxContentLenth=").append(maxContentLenth).append("");
		sb.append("paraNum=").append(paraNum).append("");
		sb.append("sizeThreshold=").append(sizeThreshold).append("");
		sb.append("tempDirectory=").append(tempDirectory).append("");
		sb.append("reqSize=").append(reqSize).append("");
		sb.append("headerEncoding=").append(headerEncoding).append("");
		sb.append("requestEncoding=").append(requestEncoding).append("");
		if (null!=paraNumType){
			sb.append("paraNumType=").append(paraNumType.toString()).append("");
		}
		return  sb.toString();
	}

}
