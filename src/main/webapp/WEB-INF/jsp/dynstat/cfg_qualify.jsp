<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>条件栏</title></head>
<body>
<h1>条件栏</h1>
<form method="get" action="${pageContext.request.contextPath}/dynstat/config/page.action">
<input type="hidden" name="page" value="cfg_qualify">
统计组件 <input name="key" value="<c:out value="${param.key}" />"> <button type="submit">查看</button>
</form>
<c:if test="${not empty param.key}">
<c:import var="pane" url="/dynstat/config/schConditionPane.action" />
<pre><c:out value="${pane}" /></pre>
</c:if>
<p><a href="${pageContext.request.contextPath}/dynstat/config/page.action?page=index">返回统计组件列表</a></p>
</body>
</html>
