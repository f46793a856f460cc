drop table if exists students;
create table students(name varchar(20), sex varchar(10), banji varchar(10), age int, score double);
insert into students values ('a','m','c1',21,80), ('b','f','c1',22,90), ('c','m','c2',23,70), ('d','m','c2',30,60);
drop table if exists dict_sex;
create table dict_sex(id varchar(64), label varchar(100), parent varchar(64), exp1 varchar(1000));
insert into dict_sex values ('_JAVAMAO','性别',null,null),
	('all','全部','_JAVAMAO','select banji as collect, ''all'' as classify, count(1) as amount from students <if>where age>${minage}</if> group by banji'),
	('m','男','all','select banji as collect, sex as classify, count(1) as amount from students where sex=''m'' <if>and age>${minage}</if> group by banji, sex'),
	('f','女','all','select banji as collect, sex as classify, count(1) as amount from students where sex=''f'' <if>and age>${minage}</if> group by banji, sex'),
	('o','其他','_JAVAMAO','select banji as collect, sex as classify, count(1) as amount from students where sex=''o'' group by banji, sex');
drop table if exists dict_banji;
create table dict_banji(id varchar(64), label varchar(100), parent varchar(64), exp1 varchar(1000));
insert into dict_banji values ('_JAVAMAO','班级',null,null), ('c1','一班','_JAVAMAO',null), ('c2','二班','_JAVAMAO',null);
delete from dict_catalog;
insert into dict_catalog values ('dict_sex','性别'), ('dict_banji','班级');
drop table if exists dict_total;
create table dict_total(id varchar(64), label varchar(100), parent varchar(64), exp1 varchar(1000));
insert into dict_total values ('_JAVAMAO','合计',null,null),
	('cnt','人数','_JAVAMAO','select '''' as collect, ''cnt'' as classify, count(1) as amount from students');
drop table if exists dict_none;
create table dict_none(id varchar(64), label varchar(100), parent varchar(64), exp1 varchar(1000));
drop table if exists dict_root;
create table dict_root as select * from dict_banji where id='_JAVAMAO';
