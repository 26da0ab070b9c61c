-- 由 MariaDB 管理员执行一次：mariadb < schema.sql
CREATE DATABASE IF NOT EXISTS endline DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'endline'@'%' IDENTIFIED BY 'endline';
GRANT ALL PRIVILEGES ON endline.* TO 'endline'@'%';
USE endline;

-- 各车站表 endline_<车站代码> 复制此表结构
CREATE TABLE endline_test (
	track varchar(16),
	phone varchar(13),
	radio_station varchar(20),
	sensor1 varchar(20),
	sensor2 varchar(20),
	sensor3 varchar(20),
	sensor4 varchar(20),
	battery varchar(20),
	power varchar(20),
	FLAG int,
	time datetime
);
CREATE TABLE breakdown_endline LIKE endline_test;
CREATE TABLE breakdown_endline_cp LIKE endline_test;

CREATE TABLE check_list_station (
	code varchar(12),
	name varchar(50)
);

CREATE TABLE exception_endline (
	name varchar(50),
	code varchar(12),
	time date
);

-- 玉泉站：7 个数值列加 time
CREATE TABLE endline_HEBJHEBDYQZ0
	SELECT radio_station, sensor1, sensor2, sensor3, sensor4, battery, power, time FROM endline_test WHERE 1=2;
