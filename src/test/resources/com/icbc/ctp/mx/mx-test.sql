-- Monitor configuration of the host localhost (MonitorManager in common/mx-modules.xml) for the
-- monitoring tests; MxTestSupport loads it, then reloads MonitorManager. Every switch open.
delete from ctp_mx_app_info;
insert into ctp_mx_app_info values ('F-CTP', 'v3.2', '02');
delete from ctp_mx_server_info where hostname = 'localhost';
delete from ctp_mx_monitor_flag where hostname = 'localhost';
insert into ctp_mx_monitor_flag (hostname, switchtype, channeltype, action)
    select 'localhost', s, c::varchar, '1' from unnest(array['1', '2']) s, generate_series(1, 6) c;
delete from ctp_mx_trade_info;
insert into ctp_mx_trade_info values ('EVENT0011', 'operation count over its valve'),
    ('EVENT0018', 'operation rate over its valve'), ('EVENT0004', 'operation failed'), ('EVENT0099', 'test event');
-- The test event is sent at the 2nd (level 1) and 4th (level 2) occurrence, then every 4th.
delete from ctp_mx_trade_define;
insert into ctp_mx_trade_define values ('EVENT0011', '*', 1, '1'), ('EVENT0018', '*', 1, '1'), ('EVENT0004', '*', 1, '1'),
    ('EVENT0099', '*', 2, '1'), ('EVENT0099', '*', 4, '2');
delete from ctp_mx_resource_info;
insert into ctp_mx_resource_info values ('IntercurrentOpAmount', 'running operations'),
    ('OnLineUserAmount', 'online users'), ('HttpAmount', 'HTTP connections');
delete from ctp_mx_resource_define;
insert into ctp_mx_resource_define values
    ('IntercurrentOpAmount', 1, '0', 'com.icbc.cte.mc.monitor.AllOPAmountMonitor', 1, '3'),
    ('OnLineUserAmount', 2, '0', 'com.icbc.cte.mc.monitor.OnLineUserAmountMonitor', 1, '2'),
    ('HttpAmount', 1, '0', 'com.icbc.cte.mc.monitor.HttpAmountMonitor', 1, '1');
delete from ctp_mx_useablity_info;
insert into ctp_mx_useablity_info values
    ('db', 'M01', 'S01', 'com.icbc.cte.mc.checker.UsabilityWarnChecker', '0', ''),
    ('mq', 'M02', 'S02', 'com.icbc.cte.mc.checker.DefaultUsabilityWarnChecker', '1', 'queue down');
-- ARM: every operation and flow sampled.
delete from ctp_mx_arm_config where hostname = 'localhost';
insert into ctp_mx_arm_config values ('localhost', '*', '2', 100000, '1');
-- Only the statistics a test starts have a period.
delete from ctp_mx_statistics_period;
insert into ctp_mx_statistics_period values ('operationNum', '300'), ('succeedRate', '300'),
    ('onlineUserNum', '300');
delete from ctp_mx_statistics_valve;
insert into ctp_mx_statistics_valve values ('operationNum', '*', '1', '000000', '235959'),
    ('operationRate', '*', '3', '000000', '235959'), ('succeedRate', '*', '0.9', '000000', '235959'),
    ('onlineUserNum', '*', '100', '000000', '235959');
delete from ctp_mx_stat_peak_info;
delete from ctp_mx_stat_opavgtime_info;
