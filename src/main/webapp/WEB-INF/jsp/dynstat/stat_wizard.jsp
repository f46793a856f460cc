<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>统计组件向导</title></head>
<body>
<h1>统计组件向导</h1>
<form id="stat" method="post" action="${pageContext.request.contextPath}/dynstat/config/updStat.action">
<table>
<tr><td>标识（留空则新建）</td><td><input name="key"></td></tr>
<tr><td>名称</td><td><input name="name"></td></tr>
<tr><td>类型</td><td><select name="type"><option value="dict">dict（按数据表分组计算）</option><option value="sql">sql（按分类字典exp1语句计算）</option></select></td></tr>
<tr><td>数据表</td><td><input name="enrol"></td></tr>
<tr><td>分类列</td><td><input name="classify"></td></tr>
<tr><td>分类字典</td><td><input name="classifyDict"></td></tr>
<tr><td>维度列</td><td><input name="collect"></td></tr>
<tr><td>维度说明</td><td><input name="collectInfo"></td></tr>
<tr><td>维度字典</td><td><input name="collectDict"></td></tr>
<tr><td>计算方式</td><td><select name="caculate"><option value="count">count（计数）</option><option value="sum">sum（求和）</option></select></td></tr>
<tr><td>计算列名</td><td><input name="sumcol"></td></tr>
<tr><td>SQL</td><td><textarea name="sql"></textarea></td></tr>
<tr><td>用户组</td><td><input name="group"></td></tr>
<tr><td>条件栏</td><td><input name="conditionPane"></td></tr>
</table>
<button type="submit">保存</button>
</form>
<script>
var index = '${pageContext.request.contextPath}/dynstat/config/page.action?page=index';
document.getElementById('stat').onsubmit = function () {
	fetch(this.action, { method: 'POST', body: new URLSearchParams(new FormData(this)) })
		.then(function () { location = index; });
	return false;
};
</script>
</body>
</html>
