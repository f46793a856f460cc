/*
 * Statistic-data service in which every method forwards to StatDataMapper. Only schData adds
 * PageHelper paging, and it writes the total row count back into the argument object.
 */
package com.prineza.dynstat.serdao;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.prineza.dynstat.pojo.StatData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dynstatService")
public class DynstatServiceImpl implements IDynstatService {
	@Autowired
	private StatDataMapper dataMapper;

	// 获取统计数据
	@Override
	public List<StatData> schData(StatData data) {
		// 如有分页设置，进行分页
		if(data.getPagesize() > 0) {
			// Paging applies to the next query run on this thread, so this must come directly
			// before the mapper call; a pagesize of 0 or less returns all rows and leaves datasize
			// unchanged.
			PageHelper.startPage(data.getPage(),data.getPagesize());
		}
		List<StatData> list = dataMapper.schData(data);
		if(data.getPagesize() > 0) {
			// 获取page相关对象
			Page<StatData> page = (Page<StatData>)list;
			// The cast holds only when paging was started above; getTotal counts all matching
			// rows, not only this page.
			data.setDatasize(page.getTotal());
		}
		return list;
	}
	
	// 根据id获取统计数据
	@Override
	public StatData schDataById(Integer id) {
		return dataMapper.schDataById(id);
	}
	
	// 新增统计数据
	@Override
	public Integer addData(StatData data) {
		return dataMapper.addData(data);
	}
	
	// 更新统计数据
	@Override
	public void updData(StatData data) {
		dataMapper.updData(data);
	}
	
	// 删除统计数据
	@Override
	public void delData(StatData data) {
		dataMapper.delData(data);
	}
	
}
