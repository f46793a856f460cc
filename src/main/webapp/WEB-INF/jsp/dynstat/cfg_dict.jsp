<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>字典配置</title></head>
<body>
<h1>字典配置</h1>
<form id="cfg" method="post" action="${pageContext.request.contextPath}/dynstat/config/cfgDict.action">
<p>统计组件 <input name="key" value="<c:out value="${param.key}" />">
<select name="type"><option value="classify">classify（分类）</option><option value="collect">collect（维度）</option></select></p>
<input type="hidden" name="dictConfig">
<div id="tree"></div>
<button type="submit">保存选中的条目</button>
</form>
<p><a href="${pageContext.request.contextPath}/dynstat/config/page.action?page=index">返回统计组件列表</a></p>
<script>
var form = document.getElementById('cfg');
var tree = document.getElementById('tree');
// 按schCfgDict列出字典条目，已选的勾上
function show(items, depth) {
	items.forEach(function (item) {
		tree.insertAdjacentHTML('beforeend', '<label style="margin-left:' + depth * 2 + 'em"><input type="checkbox" value="'
			+ item.id + '"' + (item.checked ? ' checked' : '') + '>' + item.text + '</label><br>');
		show(item.children || [], depth + 1);
	});
}
function load() {
	fetch('${pageContext.request.contextPath}/dynstat/config/schCfgDict.action?key=' + encodeURIComponent(form.key.value)
		+ '&type=' + form.type.value).then(function (r) { return r.json(); }).then(function (res) {
		tree.innerHTML = '';
		show(JSON.parse(res.data), 0);
	});
}
form.key.onchange = form.type.onchange = load;
if (form.key.value) load();
form.onsubmit = function () {
	var ids = [];
	tree.querySelectorAll('input:checked').forEach(function (box) { ids.push(box.value); });
	form.dictConfig.value = ids.join(',');
	fetch(form.action, { method: 'POST', body: new URLSearchParams(new FormData(form)) }).then(load);
	return false;
};
</script>
</body>
</html>
