<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>错误</title></head>
<body>
<h1>页面不存在</h1>
<p><a href="${pageContext.request.contextPath}/dynstat/config/page.action?page=index">返回统计组件列表</a></p>
</body>
</html>
