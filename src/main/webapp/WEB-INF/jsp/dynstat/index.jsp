<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>统计组件</title></head>
<body>
<h1>统计组件</h1>
<p><a href="${pageContext.request.contextPath}/dynstat/config/page.action?page=stat_wizard">新建统计组件</a></p>
<table id="list">
<tr><th>名称</th><th>操作</th></tr>
</table>
<script>
var ctx = '${pageContext.request.contextPath}';
fetch(ctx + '/dynstat/config/schStat.action').then(function (r) { return r.json(); }).then(function (list) {
	list.forEach(function (stat) {
		var row = document.getElementById('list').insertRow();
		var key = '?key=' + encodeURIComponent(stat.key);
		row.insertCell().textContent = stat.name;
		row.insertCell().innerHTML = '<a href="' + ctx + '/dynstat/query/report.action' + key + '">报表</a> '
			+ '<a href="' + ctx + '/dynstat/query/caculate.action' + key + '">计算</a> '
			+ '<a href="' + ctx + '/dynstat/config/vieStat.action' + key + '">查看</a> '
			+ '<a href="' + ctx + '/dynstat/config/page.action?page=cfg_dict&key=' + encodeURIComponent(stat.key) + '">字典配置</a> '
			+ '<a href="' + ctx + '/dynstat/config/page.action?page=cfg_qualify&key=' + encodeURIComponent(stat.key) + '">条件栏</a>';
	});
});
</script>
</body>
</html>
