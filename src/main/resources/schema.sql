create table if not exists stat_data (
	id int auto_increment primary key,
	statid varchar(64),
	collect varchar(255),
	classify varchar(255),
	amount double,
	grp varchar(255)
);
create table if not exists dict_catalog (
	tablename varchar(64) primary key,
	tabledesc varchar(255)
);
