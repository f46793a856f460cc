/*
 * Holds paging input for a query: the requested page and the page size. It also holds the total
 * row count, which is kept as a long apart from the two int inputs.
 */
package com.prineza.common;

public class PageForm {
	private int page;  // 当前页
	private int pagesize;  // 每页条数（0不分页）
	private long datasize;  // 总条数

	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getPagesize() {
		return pagesize;
	}
	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
	public long getDatasize() {
		return datasize;
	}
	public void setDatasize(long datasize) {
		this.datasize = datasize;
	}
}
