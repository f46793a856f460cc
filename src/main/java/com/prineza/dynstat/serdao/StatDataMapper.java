/*
 * Data-access contract that DynstatServiceImpl calls one-to-one; when paging is started, the
 * service casts schData's result to a PageHelper Page.
 */
package com.prineza.dynstat.serdao;

import com.prineza.dynstat.pojo.StatData;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface StatDataMapper {
	
	// 获取统计数据
	public List<StatData> schData(StatData data);
	
	// 根据Id获取统计数据
	public StatData schDataById(Integer id);
	
	// 新增统计
	public Integer addData(StatData data);
	
	// 更新统计数据
	public void updData(StatData data);
	
	// 删除统计数据
	public void delData(StatData data);
	
}
