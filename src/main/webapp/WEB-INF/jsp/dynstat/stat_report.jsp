<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<title>统计报表</title>
<style>table { border-collapse: collapse; } th, td { border: 1px solid #999; padding: 2px 8px; }</style>
</head>
<body>
${tableHTML}</table>
<p><a href="${pageContext.request.contextPath}/dynstat/config/page.action?page=index">返回统计组件列表</a></p>
</body>
</html>
