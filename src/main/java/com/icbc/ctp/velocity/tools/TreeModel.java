/*
 * Turns a list of beans into tree nodes and renders linked tree nodes as nested HTML tables. The
 * constructor stores the bean field names and display options, turns the checkType, treeLine and
 * isAsync strings into flags, and builds every image URL from fullPath plus images/tree/.
 * adaptListToTreeNode reads the named bean properties into a flat list of TreeNode objects.
 * createNodeHtml takes a list of nodes whose children lists are already filled, for example
 * through addChild, and recurses into them. Each node becomes a row of four cells (expander,
 * checkbox, icon, text), followed by a row that holds its children's table.
 */
package com.icbc.ctp.velocity.tools;

import com.icbc.ctp.util.commons.beanutils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

public class TreeModel {

	/**
	 * 树的配置信息属性
	 */
	private String checkType, isAsync, width, height, treeLine;
	/**
	 * Names of bean properties read by adaptListToTreeNode. A read that fails or returns something
	 * other than a String gives null.
	 */
	private String idFieldName, parentFieldName, levelFieldName, textFieldName, hasChildFieldName;
	/**
	 * These two properties are read only when checkbox mode is on.
	 */
	private String checkStatusFieldName, checkDisabledFieldName;

	/**
	 * @return the checkType
	 */
	public String getCheckType() {
		return checkType;
	}

	/**
	 * @param checkType the checkType to set
	 */
	public void setCheckType(String checkType) {
		// Setters change only the raw strings. checkTypeBool, treeLineBool and isAsyncBool are
		// derived once in the constructor, so later setter calls do not change rendering.
		this.checkType = checkType;
	}

	/**
	 * @return the isAsync
	 */
	public String getIsAsync() {
		return isAsync;
	}

	/**
	 * @param isAsync the isAsync to set
	 */
	public void setIsAsync(String isAsync) {
		this.isAsync = isAsync;
	}

	/**
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}
	
	/**
	 * @return the treeLine
	 */
	public String getTreeLine() {
		return treeLine;
	}

	/**
	 * @param treeLine the treeLine to set
	 */
	public void setTreeLine(String treeLine) {
		this.treeLine = treeLine;
	}

	/**
	 * @return the idFieldName
	 */
	public String getIdFieldName() {
		return idFieldName;
	}

	/**
	 * @param idFieldName the idFieldName to set
	 */
	public void setIdFieldName(String idFieldName) {
		this.idFieldName = idFieldName;
	}

	/**
	 * @return the parentFieldName
	 */
	public String getParentFieldName() {
		return parentFieldName;
	}

	/**
	 * @param parentFieldName the parentFieldName to set
	 */
	public void setParentFieldName(String parentFieldName) {
		this.parentFieldName = parentFieldName;
	}

	/**
	 * @return the levelFieldName
	 */
	public String getLevelFieldName() {
		return levelFieldName;
	}

	/**
	 * @param levelFieldName the levelFieldName to set
	 */
	public void setLevelFieldName(String levelFieldName) {
		this.levelFieldName = levelFieldName;
	}

	/**
	 * @return the textFieldName
	 */
	public String getTextFieldName() {
		return textFieldName;
	}

	/**
	 * @param textFieldName the textFieldName to set
	 */
	public void setTextFieldName(String textFieldName) {
		this.textFieldName = textFieldName;
	}

	/**
	 * @return the hasChildFieldName
	 */
	public String getHasChildFieldName() {
		return hasChildFieldName;
	}

	/**
	 * @param hasChildFieldName the hasChildFieldName to set
	 */
	public void setHasChildFieldName(String hasChildFieldName) {
		this.hasChildFieldName = hasChildFieldName;
	}

	/**
	 * @return the checkStatusFieldName
	 */
	public String getCheckStatusFieldName() {
		return checkStatusFieldName;
	}

	/**
	 * @param checkStatusFieldName the checkStatusFieldName to set
	 */
	public void setCheckStatusFieldName(String checkStatusFieldName) {
		this.checkStatusFieldName = checkStatusFieldName;
	}

	/**
	 * @return the checkDisabledFieldName
	 */
	public String getCheckDisabledFieldName() {
		return checkDisabledFieldName;
	}

	/**
	 * @param checkDisabledFieldName the checkDisabledFieldName to set
	 */
	public void setCheckDisabledFieldName(String checkDisabledFieldName) {
		this.checkDisabledFieldName = checkDisabledFieldName;
	}

	/**
	 * 图片路径前缀
	 */
	private String fullPath = "";

	/**
	 * 结点图片URL定义
	 */
	public String nodeImgUrlPrefix = "images/tree/";

	/**
	 * 其中0号位不用
	 */
	public String[] plusImg = null;

	/**
	 * Indexed like plusImg: slot 0 stays null, and slots 1 to 5 hold minus.png and minus2.png to
	 * minus5.png.
	 */
	public String[] minusImg = null;

	/**
	 * 其中0号位不用
	 */
	public String[] lineImg = null;

	/**
	 * These image fields start empty and are filled by createImgPath during construction.
	 */
	public String blankImg = "";

	public String checkImg = "";

	public String uncheckImg = "";

	public String checkGrayImg = "";

	public String uncheckGrayImg = "";

	public String leafImg = "";

	public String bookOpenImg = "";

	public String bookCloseImg = "";

	/**
	 * 存转换后的配置信息
	 */
	private Boolean checkTypeBool = false;
	/**
	 * Defaults used when the matching string is null or blank: lines are on, checkboxes and async
	 * loading are off.
	 */
	private Boolean treeLineBool = true;
	private Boolean isAsyncBool = false;

	/**
	 * All fields are assigned before initConfig because it reads fullPath and the three option
	 * strings.
	 */
	public TreeModel(String fullPath, String checkType, String treeLine, String isAsync,
			String idFieldName, String parentFieldName, String levelFieldName, String textFieldName,
			String hasChildFieldName, String checkStatusFieldName, String checkDisabledFieldName) {
		this.checkType = checkType;
		this.treeLine = treeLine;
		this.isAsync = isAsync;
		this.fullPath = fullPath;
		this.idFieldName = idFieldName;
		this.parentFieldName = parentFieldName;
		this.levelFieldName = levelFieldName;
		this.textFieldName = textFieldName;
		this.hasChildFieldName = hasChildFieldName;
		this.checkStatusFieldName = checkStatusFieldName;
		this.checkDisabledFieldName = checkDisabledFieldName;
		initConfig();
	}

	private void initConfig() {

		// The prefix is prepended once, so fullPath "/app/" gives "/app/images/tree/" for every
		// image built below.
		nodeImgUrlPrefix = fullPath + nodeImgUrlPrefix;

		if (isNotNull(checkType)) {
			// Case and surrounding spaces are ignored, so " CheckBox " turns checkboxes on; any
			// other non-blank value turns them off.
			checkTypeBool = "checkbox".equals(checkType.toLowerCase().trim());
		}
		
		if (isNotNull(treeLine)) {
			// Only "true", in any case, enables lines. A non-blank value such as "yes" or "1"
			// disables them.
			treeLineBool = "true".equals(treeLine.toLowerCase().trim());
		}

		// 是否异步加载
		if (isNotNull(isAsync)) {
			isAsyncBool = "true".equals(isAsync.toLowerCase().trim());
		}
		// Image paths depend on the finished prefix, so they are built last.
		createImgPath();
	}

	private void createImgPath() {
		blankImg = nodeImgUrlPrefix + "blank.gif";
		checkImg = nodeImgUrlPrefix + "check_bt_03.png";
		uncheckImg = nodeImgUrlPrefix + "check_bt_01.png";
		checkGrayImg = nodeImgUrlPrefix + "check_bt_04.png";
		uncheckGrayImg = nodeImgUrlPrefix + "check_bt_02.png";
		leafImg = nodeImgUrlPrefix + "book.png";// 叶子
		bookOpenImg = nodeImgUrlPrefix + "books_open.png";// 打开的书
		bookCloseImg = nodeImgUrlPrefix + "books_close.png";// 合上的书

		createPlusImg();
		createMinusImg();
		createLineImg();
	}

	private void createPlusImg() {
		// Six slots let getFirstImg's results 2 to 5 index directly; for example, slot 3 becomes
		// prefix + "plus3.png".
		plusImg = new String[6];
		plusImg[1] = nodeImgUrlPrefix + "plus.png";
		for (int i = 2; i < 6; i++) {
			plusImg[i] = nodeImgUrlPrefix + "plus" + i + ".png";
		}
	}

	private void createMinusImg() {
		minusImg = new String[6];
		minusImg[1] = nodeImgUrlPrefix + "minus.png";
		for (int i = 2; i < 6; i++) {
			minusImg[i] = nodeImgUrlPrefix + "minus" + i + ".png";
		}
	}

	private void createLineImg() {
		// Slots 1 to 4 hold line1.png to line4.png, and slots 5 to 8 hold their _rtl counterparts.
		// For example, i=6 gives "line" + (6-4) + "_rtl.png", which is line2_rtl.png.
		lineImg = new String[9];
		for (int i = 1; i < 9; i++) {
			if (i < 5) {
				lineImg[i] = nodeImgUrlPrefix + "line" + i + ".png";
			} else {
				lineImg[i] = nodeImgUrlPrefix + "line" + (i - 4) + "_rtl.png";
			}
		}
	}

	/**
	 * 将java实体对象list转换成treeNode对象list泛型
	 */
	public List adaptListToTreeNode(List data) {
		// Output keeps input order and is flat: every node's children list is left empty here.
		List treeNode = new ArrayList();
		Object bean = new Object();
		for (int i = 0; i < data.size(); i++) {
			bean = (Object) data.get(i);
			String id = getBeanProperty(bean, idFieldName);
			String text = getBeanProperty(bean, textFieldName);
			String parentId = getBeanProperty(bean, parentFieldName);
			// A missing or non-numeric level becomes 0 through StringToInt.
			int level = StringToInt(getBeanProperty(bean, levelFieldName));
			// Any value other than "0" marks the node as a branch, including a missing property;
			// for example, null gives true.
			Boolean hasChild = !"0".equals(getBeanProperty(bean, hasChildFieldName));
			// 创建 treeNode 对象
			TreeNode tree = new TreeNode(id, text, parentId, level, hasChild);
			// Outside checkbox mode, nodes keep check status 0 and are not disabled.
			if (checkTypeBool) {
				String checkStatusStr = getBeanProperty(bean, checkStatusFieldName);
				int checkStatus = (checkStatusStr != null) ? StringToInt(checkStatusStr) : 0;
				String checkDisabledStr = getBeanProperty(bean, checkDisabledFieldName);
				// A node is disabled only for the exact string "1"; "true" or " 1" leave it
				// enabled.
				Boolean checkDisabled = (checkDisabledStr != null) && ("1".equals(checkDisabledStr));
				tree.setCheckStatus(checkStatus);
				tree.setCheckDisabled(checkDisabled);
			}
			treeNode.add(tree);
		}
		return treeNode;
	}

	/**
	 * An exception from the lookup or from the String cast gives null instead of stopping the
	 * conversion.
	 */
	private String getBeanProperty(Object bean, String listName) {
		try {
			String value = (String) BeanUtils.getProperty(bean, listName);
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取整个树的html文本
	 */
	public String createNodeHtml(List tree) {
		StringBuilder html = new StringBuilder();
		html.append(parseTree(tree));
		return html.toString();
	}

	/**
	 * 获取子树Html
	 */
	private StringBuilder parseTree(List tree) {
		// Wraps one sibling list in a table. Each node adds its own row, then an open row and cell
		// for its children, the recursive subtree, and the closing tags from getTrNextEndTemplate.
		StringBuilder html = new StringBuilder();

		html.append(getTableBeginTemplate());
		for (int i = 0; i < tree.size(); i++) {
			int last;
			TreeNode node = (TreeNode) tree.get(i);
			// last encodes the node's position among its siblings. With three siblings they get 1,
			// 2 and 3, and a single node gets 0. This value picks the connector image and decides
			// whether the children row draws a vertical line.
			if (tree.size() > 1) {
				if (i == 0)
					last = 1;
				else if (i + 1 == tree.size())
					last = 3;
				else {
					last = 2;
				}
			} else {
				last = 0;
			}
			StringBuilder front = new StringBuilder();
			front.append(getTrNodeTemplate(node))// 生成tr标签
					.append(getTdFirstTemplate(node, last))// 生成第一列
					.append(getTdSecondTemplate(node))// 生成第二列
					.append(getTdThirdTemplate(node))// 生成第三列
					.append(getTdFourTemplate(node))// 生成第四列
					.append(getTrNextBeginTemplate(node, last));
			String end = getTrNextEndTemplate();// 生成tr结尾处
			StringBuilder child = new StringBuilder();
			// Recursion follows the hasChild flag, not the list size. A flagged node with an empty
			// list gets an empty table, and an unflagged node's children are not rendered.
			if (node.getHasChild()) {
				child = parseTree(node.getChildren());
			}
			html.append(front).append(child).append(end);
		}
		html.append(getTableEndTemplate());
		return html;
	}

	private String getTableBeginTemplate() {
		// Every level uses the same fixed 1000-pixel table, with table-layout fixed so the
		// 24-pixel cells keep their widths.
		return "<table width=\"1000\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" style=\"table-layout:fixed; margin: 0pt; padding: 0pt;\"><tbody>";
	}

	private String getTableEndTemplate() {
		return "</tbody></table>";
	}

	private String getTrNodeTemplate(TreeNode node) {
		String checkStr = "";
		// The check attributes are written only in checkbox mode.
		if (checkTypeBool) {
			checkStr = " checkStatus=\"" + node.getCheckStatus() + "\" checkDisabled=\""
					+ node.getCheckDisabled() + "\"";
		}
		String level = Integer.toString(node.getLevel());
		// Id, text and parent id come from bean data and sit inside quoted attributes, so they are
		// escaped. Level and the flags are generated values and are written as they are.
		return "<tr class=\"node-tr\" branchId=\""
				+ escapeHtml(node.getId())
				+ "\" text=\""
				+ escapeHtml(node.getText())
				+ "\" level=\""
				+ level
				+ "\" parentId=\""
				+ escapeHtml(node.getParentId())
				+ "\" hasChild=\""
				+ node.getHasChild()
				+ "\""
				+ checkStr + ">";
	}

	/**
	 * 生成tr结尾处
	 */
	private String getTrNextEndTemplate() {
		return "</td></tr>";
	}

	/**
	 * 生成第一列
	 * 
	 * @param node
	 * @param last
	 *            0：只有一个同级节点, 1:该节点为同级节点集合的第一个节点 2:该节点不是第一个节点,也不是最后一个节点 3:该节点为同级节点集合的最后一个节点
	 */
	private String getTdFirstTemplate(TreeNode node, int last) {
		return treeLineBool ? getTdFirstLineTemplate(node, last) : getTdFirstNoLineTemplate(node);
	}

	/**
	 * 带连线时的第一列
	 */
	private String getTdFirstLineTemplate(TreeNode node, int last) {
		String firstTdImg = "", backgroundBug = "", hasGetChild = "", openStr = "";
		Boolean hasChild = node.getHasChild();
		int imgId, lastId = last;// 获取lastId
		// Branch nodes get the expander. Async mode starts collapsed with a plus image and
		// hasgetchild=0; otherwise the node starts expanded with a minus image. openStatus is set
		// to 0 or 1 to match.
		if (hasChild) {
			imgId = getFirstImg(lastId);
			firstTdImg = isAsyncBool ? plusImg[imgId] : minusImg[imgId];
			backgroundBug = "";
			if (isAsyncBool)
				hasGetChild = " hasgetchild=\"0\" ";
			openStr = " openStatus=\"" + (isAsyncBool ? 0 : 1) + "\"";
		} else {
			// A leaf uses lineImg[3] when more siblings follow it (first or middle) and lineImg[2]
			// when it is last or alone.
			if (last == 1 || last == 2) {
				firstTdImg = lineImg[3];
			} else {
				firstTdImg = lineImg[2];
			}
		}

		// lastid carries the sibling position into the markup next to the image id.
		return "<td width=\"24px\" class=\"standartTreeImage"
				+ (hasChild ? " td-minusplus" : "")
				+ "\""
				+ openStr
				+ hasGetChild
				+ "><img id=\""
				+ escapeHtml(node.getId())
				+ "\" lastid=\""
				+ Integer.toString(lastId)
				+ "\" border=\"0\" align=\"absmiddle\" style=\"margin:0;padding:0 0 1px 0;display:block; width: 24px;"
				+ backgroundBug + " height: 24px;z-index:" + escapeHtml(node.getId()) + "\" src=\""
				+ firstTdImg + "\" /></td>";
	}

	/**
	 * 若hasChild为true，则“.standartTreeImage”的class有“td-minusplus”
	 */
	private String getTdFirstNoLineTemplate(TreeNode node) {
		String firstTdImg = "", hasGetChild = "", img = "", openStr = "";
		// Without lines only slot 1 of plusImg or minusImg is used, whatever the node's position.
		firstTdImg = isAsyncBool ? plusImg[1] : minusImg[1];
		Boolean hasChild = node.getHasChild();
		// Leaves get an empty cell with no image, while branches still get the expander
		// attributes.
		if (hasChild) {
			img = "<img id=\""
					+ escapeHtml(node.getId())
					+ "\" border=\"0\" align=\"absmiddle\" style=\"padding: 0pt; margin: 0pt; width: 24px; height: 24px;\" src=\""
					+ firstTdImg + "\" />";
			if (isAsyncBool)
				hasGetChild = " hasgetchild=\"0\" ";
			openStr = " openStatus=\"" + (isAsyncBool ? 0 : 1) + "\"";
		} else {
			firstTdImg = blankImg;
		}
		return "<td width=\"24px\" height=\"24\" class=\"standartTreeImage"
				+ (hasChild ? " td-minusplus" : "")
				+ "\""
				+ openStr
				+ hasGetChild
				+ ">"
				+ img + "</td>";
	}

	/**
	 * 根据节点位置获得第一列图片的序号
	 * 
	 * @param last
	 * @return 图片序号
	 */
	private int getFirstImg(int last) {
		// Maps position to image slot: alone (0) gives 5, first (1) gives 4, last (3) gives 2, and
		// middle or any other value gives 3. For example, the last of several branch siblings in
		// async mode shows plus2.png.
		int imgId;
		switch (last) {
		case 0:
			imgId = 5;
			break;
		case 1:
			imgId = 4;
			break;
		case 3:
			imgId = 2;
			break;
		default:
			imgId = 3;
			break;
		}
		return imgId;
	}

	/**
	 * 生成第二列
	 */
	private String getTdSecondTemplate(TreeNode node) {
		if (checkTypeBool) {
			int checkStatus = node.getCheckStatus();
			Boolean checkDisabled = node.getCheckDisabled();
			/* checkStatus为0表示未选择，为1表示全部选择，为2表示部分选择 ,而要灰色的只有未选择和全部选择的 */
			String checkImgTemp = "";
			// Any status besides 0 and 1 falls through to the plain unchecked image, even when the
			// node is disabled.
			switch (checkStatus) {
			case 0:
				checkImgTemp = checkDisabled ? uncheckGrayImg : uncheckImg;
				break;
			case 1:
				checkImgTemp = checkDisabled ? checkGrayImg : checkImg;
				break;
			default:
				checkImgTemp = uncheckImg;
				break;
			}
			return "<td width=\"24\"><img class=\"ischeckbox\" align=\"absmiddle\" src=\""
					+ checkImgTemp
					+ "\" style=\"width:14px;margin-left:8px;height:14px;\" "
					+ (checkDisabled ? "disabled=\"disabled\"" : "") + " /></td>";
		}
		// Outside checkbox mode the column is still emitted but hidden, so every row keeps four
		// cells.
		return "<td width=\"24\" style=\"display: none;\"><img align=\"absmiddle\" src=\""
				+ uncheckImg + "\" style=\"width:24px;height:24px;\" /></td>";
	}

	/**
	 * 生成第三列
	 */
	private String getTdThirdTemplate(TreeNode node) {
		// Branches show the closed-book icon and leaves show the book icon.
		String leafOrBranchImg = node.getHasChild() ? bookCloseImg : leafImg;
		return "<td class=\"targetTd\" width=\"24px\" >"
				+ "<span border=\"0\" align=\"absmiddle\" style=\"display:inline-block;padding: 0pt; margin:4px 0 0 5px; width: 16px; height: 16px;background:url('"
				+ leafOrBranchImg + "') no-repeat left top\" ></span><div class=\"dragimg\"></div></td>";
	}

	/**
	 * 生成第四列
	 */
	private String getTdFourTemplate(TreeNode node) {
		return "<td nowrap=\"nowrap\" class=\"standartTreeRow\" height=\"24\" style=\"width: 100%; font-size: 10pt; cursor: pointer;\"><span style=\"padding-left: 10px; padding-right: 10px;\">"
				+ escapeHtml(node.getText()) + "</span></td>";
	}

	/**
	 * 生成树的每一个分支最后的第一段模板，分支结点可能有子结点，所以此模板是一个分界线，参考getTrNextEndTemplate
	 * 
	 * @param node
	 * @param last
	 */
	private String getTrNextBeginTemplate(TreeNode node, int last) {
		String tmpl;
		// The children row draws a repeating vertical line only when lines are on and more
		// siblings follow (positions 1 and 2). This carries the connector down past the subtree to
		// the next sibling.
		if (!treeLineBool || last == 3 || last == 0) {
			tmpl = "</tr><tr style=\"display:block;\"><td></td><td colspan=\"3\">";
		} else {
			tmpl = "</tr><tr style=\"display:block;\"><td style=\"background-image: url("
					+ lineImg[1]
					+ "); background-repeat: repeat-y;\"></td>"
					+ "<td colspan=\"3\" >";
		}
		return tmpl;
	}

	// ---------------------------------------------------------------
	// 以下是工具方法
	// ---------------------------------------------------------------

	/**
	 * 判断字符串是否为空.
	 */
	public Boolean isNotNull(String checkItem) {
		// Blank strings count as empty, so "  " returns false, as null does.
		return ((checkItem == null) || ("".equals(checkItem.trim()))) ? false : true;
	}

	/**
	 * 转义html特殊字符
	 */
	private String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// Escapes the five characters that could end a quoted attribute or open a tag; for
		// example, a"b becomes a&quot;b. A null value is returned as null.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * string转int
	 */
	public int StringToInt(Object obj) {
		int i = 0;
		try {
			// Non-numeric, null or non-String input gives 0; for example, "12" gives 12 and "x"
			// gives 0.
			i = new Integer((String) obj).intValue();
		} catch (Exception ex) {
		}
		return i;
	}

	// ---------------------------------------------------------------
	// 以下是内部子类
	// ---------------------------------------------------------------
	/**
	 * 树对象
	 */
	public class TreeNode {
		private String id = "";

		/**
		 * Set by addChild. getSiblings reads it to reach the parent's children.
		 */
		private TreeNode parent = null;

		private String parentId = "";

		private String text = "";

		private int level = 0;

		/**
		 * Starts as an empty list so addChild can append without a null check. parseTree renders
		 * this list.
		 */
		private List children = new ArrayList();

		private Boolean hasChild = false;

		private int checkStatus = 0;

		private Boolean checkDisabled = false;

		private int last = 0;

		public TreeNode() {
		}

		public TreeNode(String id, String text, String parentId, int level, Boolean hasChild) {
			this.setId(id);
			this.setText(text);
			this.setParentId(parentId);
			this.setLevel(level);
			this.setHasChild(hasChild);
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public Boolean getHasChild() {
			return hasChild;
		}

		public void setHasChild(Boolean hasChild) {
			this.hasChild = hasChild;
		}

		public TreeNode getParent() {
			return parent;
		}

		public void setParent(TreeNode parent) {
			this.parent = parent;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public List getChildren() {
			return children;
		}

		public void setChildren(List children) {
			this.children = children;
		}

		/**
		 * Links both directions: the child is appended and its parent set to this node. The
		 * argument is stored as this node's own parentId.
		 */
		public void addChild(String parentId, TreeNode child) {
			this.parentId = parentId;
			this.children.add(child);
			child.parent = this;
		}

		public int getCheckStatus() {
			return checkStatus;
		}

		public void setCheckStatus(int checkStatus) {
			this.checkStatus = checkStatus;
		}

		public Boolean getCheckDisabled() {
			return checkDisabled;
		}

		public void setCheckDisabled(Boolean checkDisabled) {
			this.checkDisabled = checkDisabled;
		}

		public int getLast() {
			return last;
		}

		public void setLast(int last) {
			this.last = last;
		}

		public List getSiblings() {
			// Nodes without a parent return null. Otherwise the result is the parent's live
			// children list, including this node.
			return parent == null ? null : parent.children;
		}

	}

}
