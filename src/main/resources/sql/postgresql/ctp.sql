-- Database objects the framework names, for PostgreSQL standing in for Oracle. A PL/pgSQL function
-- in a schema named like the Oracle package stands for each stored procedure. Loaded by .ci/postgres;
-- loading it again changes nothing.

-- Dynamic dictionaries (DbDictReader): one row per dictionary, naming the table and columns its
-- entries are read from, or the whole query.
create table if not exists larva_dic_define (
    dictname             varchar(64) primary key,
    tablename            varchar(128),
    key_column_name      varchar(128),
    value_column_name    varchar(128),
    where_clause         varchar(1000),
    sql_clause           varchar(2000),
    language_column_name varchar(128)
);

-- Static dictionaries (DictManager, operation dictprocedureop): the rows of the table a <dict>
-- element names, as dicttype, dictcode, dictvalue and dictlang (empty without a language column).
-- The return code is '0', or '1' with the database's message when the query fails.
create schema if not exists pckg_ctp_lg_dict;

create or replace function pckg_ctp_lg_dict.proc_ctp_lg_gendict_query(
    p_table_name varchar, p_type_column varchar, p_code_column varchar, p_value_column varchar,
    p_lang_column varchar, out o_retcode varchar, out o_retmsg varchar, out o_gendict refcursor)
language plpgsql as $$
begin
    if coalesce(p_lang_column, '') = '' then
        open o_gendict for execute format(
            'select %s as dicttype, %s as dictcode, %s as dictvalue, '''' as dictlang from %s order by 1, 2',
            p_type_column, p_code_column, p_value_column, p_table_name);
    else
        open o_gendict for execute format(
            'select %s as dicttype, %s as dictcode, %s as dictvalue, %s as dictlang from %s order by 1, 4, 2',
            p_type_column, p_code_column, p_value_column, p_lang_column, p_table_name);
    end if;
    o_retcode := '0';
    o_retmsg := '';
exception when others then
    o_retcode := '1';
    o_retmsg := sqlerrm;
end;
$$;

-- Global transactions (DtpMapper.xml, DefaultTransactionDataStore): the running business
-- activities and their atomic actions, the history of ended ones and the rolled-back (reversed)
-- activities. Times are milliseconds since 1970.
create table if not exists ctp_dtp_activity (
    xid       varchar(64) primary key,
    status    integer not null,
    starttime bigint not null,
    endtime   bigint not null,
    ext0      varchar(256),
    ext1      varchar(256),
    ext2      varchar(256)
);
create table if not exists ctp_dtp_activity_his (like ctp_dtp_activity including all);
create table if not exists ctp_dtp_reversed_activity (like ctp_dtp_activity including all);

create table if not exists ctp_dtp_action (
    xid            varchar(64) not null,
    actionserialno varchar(64) primary key,
    actionindex    integer not null,
    actionclass    varchar(256) not null,
    opname         varchar(256),
    opstepid       varchar(128),
    status         integer not null,
    createtime     bigint not null,
    updatetime     bigint not null,
    ext0           varchar(256),
    ext1           varchar(256),
    ext2           varchar(256)
);
create table if not exists ctp_dtp_action_his (like ctp_dtp_action including all);

-- Moves the activities begun before p_before_time and their actions to the history; out_flag is
-- the number of activities moved.
create or replace function proc_dtp_move_to_history(p_before_time bigint, out out_flag varchar)
language plpgsql as $$
declare
    moved integer;
begin
    insert into ctp_dtp_action_his
        select a.* from ctp_dtp_action a join ctp_dtp_activity t on t.xid = a.xid
        where t.starttime < p_before_time;
    delete from ctp_dtp_action a using ctp_dtp_activity t
        where t.xid = a.xid and t.starttime < p_before_time;
    insert into ctp_dtp_activity_his select * from ctp_dtp_activity where starttime < p_before_time;
    get diagnostics moved = row_count;
    delete from ctp_dtp_activity where starttime < p_before_time;
    out_flag := moved::varchar;
end;
$$;

-- Event engine (EventMapper.xml; DBEventSubscribe and DBEventTracer): the subscribers, with their
-- event patterns as comma lists and their detail info as XML, and every event sent to a subscriber
-- with its result (0 sending, 100 received, -1 failed).
create table if not exists ctp_event_subscriber (
    subscriber_id          varchar(128) primary key,
    include_events         varchar(2000),
    exclude_events         varchar(2000),
    subscriber_detail_info varchar(4000)
);
create table if not exists ctp_event_tracer (
    serial_no        varchar(64) primary key,
    event_service_id varchar(128),
    event_id         varchar(128),
    subscriber_id    varchar(128),
    event_data       bytea,
    result           integer,
    retry_count      integer,
    max_retry_count  integer,
    retry_interval   integer,
    valid_time       integer,
    policy_class     varchar(256),
    create_time      timestamp,
    send_time        timestamp
);

-- User control (contributions/usercontrol): the sessions of the signed-in users on every server, and
-- the sessions a server must sign off (read by InvalidUserSessionTimer on the server server_ip).
create table if not exists ctp_user_session (
    session_id  varchar(64) primary key,
    user_id     varchar(64) not null,
    server_ip   varchar(64),
    server_port varchar(16),
    client_ip   varchar(64),
    login_time  timestamp default current_timestamp
);
create table if not exists ctp_user_session_out (
    session_id  varchar(64) not null,
    user_id     varchar(64),
    server_ip   varchar(64),
    server_port varchar(16),
    client_ip   varchar(64),
    taken       char(1) default '0'
);

-- Monitoring (MonitorManager, the control commands of the monitoring centre, the statistics jobs):
-- the configuration of each monitored host, read by CTP_MX_PCKG_INIT, and the figures the jobs
-- keep between two reports, written and read by CTP_MX_PCKG_STAT.
create table if not exists ctp_mx_app_info (
    appname_en varchar(64) primary key,
    version    varchar(32),
    type       varchar(8)
);
create table if not exists ctp_mx_server_info (
    hostname varchar(64),
    ip       varchar(64),
    port     integer,
    primary key (hostname, ip, port)
);
-- switchtype 1 sends (alternation), 2 collects; channeltype 1 event .. 6 capability; action 1 open.
create table if not exists ctp_mx_monitor_flag (
    hostname    varchar(64),
    switchtype  varchar(2),
    channeltype varchar(2),
    action      varchar(2),
    modifyuser  varchar(32),
    modifytime  timestamp,
    primary key (hostname, switchtype, channeltype)
);
-- checker: a class implementing com.icbc.cte.mc.IUsabilityChecker.
create table if not exists ctp_mx_useablity_info (
    name          varchar(64) primary key,
    modulecode    varchar(32),
    submodulecode varchar(32),
    checker       varchar(256),
    status        varchar(8),
    msg           varchar(256)
);
create table if not exists ctp_mx_trade_info (
    eventcode varchar(16) primary key,
    eventname varchar(128)
);
-- The event level of an error event of a transaction (* for any) from its occurtime-th occurrence.
create table if not exists ctp_mx_trade_define (
    eventcode  varchar(16),
    trancode   varchar(128),
    occurtime  integer,
    eventlevel varchar(8),
    primary key (eventcode, trancode, occurtime)
);
-- resourcecode: the key of a monitor (IntercurrentOpAmount, OnLineUserAmount, HttpAmount).
create table if not exists ctp_mx_resource_info (
    resourcecode varchar(32) primary key,
    resourcename varchar(128)
);
create table if not exists ctp_mx_resource_define (
    resourcecode varchar(32),
    resourcerate integer,
    type         varchar(8),
    monitor      varchar(256),
    occurtime    integer,
    eventlevel   varchar(8),
    primary key (resourcecode, occurtime)
);
-- ARM sampling of an operation or flow (* for any): paramtype 1 every paramvalue seconds, 2
-- paramvalue in 100000.
create table if not exists ctp_mx_arm_config (
    hostname   varchar(64),
    opname     varchar(128),
    paramtype  varchar(2),
    paramvalue integer,
    action     varchar(2),
    primary key (hostname, opname)
);
-- name: a statistic (operationNum, succeedRate, ...); period in seconds.
create table if not exists ctp_mx_statistics_period (
    name   varchar(64) primary key,
    period varchar(16)
);
-- begintime and endtime: HHmmss.
create table if not exists ctp_mx_statistics_valve (
    name      varchar(64),
    trancode  varchar(128),
    valve     varchar(32),
    begintime varchar(6),
    endtime   varchar(6)
);
create table if not exists ctp_mx_stat_peak_info (
    hostname  varchar(64),
    indextype varchar(8),
    peakvalue bigint,
    statdate  timestamp default localtimestamp
);
create table if not exists ctp_mx_stat_opavgtime_info (
    hostname  varchar(64),
    indextype varchar(8),
    opname    varchar(128),
    optime    bigint,
    opcount   integer,
    statdate  timestamp
);

create schema if not exists ctp_mx_pckg_init;

create or replace function ctp_mx_pckg_init.proc_get_appinfo(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select appname_en, version, type from ctp_mx_app_info order by appname_en;
end;
$$;

create or replace function ctp_mx_pckg_init.proc_get_servinfo(p_hostname varchar, out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select ip, port from ctp_mx_server_info where hostname = p_hostname order by ip, port;
end;
$$;

-- Grouped by switch type, which comes first.
create or replace function ctp_mx_pckg_init.proc_get_monitor_switch(p_hostname varchar, out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select switchtype, channeltype, action from ctp_mx_monitor_flag
        where hostname = p_hostname order by switchtype, channeltype;
end;
$$;

create or replace function ctp_mx_pckg_init.proc_get_useablity_info(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select name, modulecode, submodulecode, checker, status, msg
        from ctp_mx_useablity_info order by name;
end;
$$;

create or replace function ctp_mx_pckg_init.proc_get_trade_define(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select eventcode, trancode, occurtime, eventlevel from ctp_mx_trade_define
        order by eventcode, trancode, occurtime;
end;
$$;

create or replace function ctp_mx_pckg_init.proc_get_resource_define(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select resourcecode, resourcerate, type, monitor, occurtime, eventlevel
        from ctp_mx_resource_define order by resourcecode, occurtime;
end;
$$;

create or replace function ctp_mx_pckg_init.proc_get_trade_info(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select eventcode, eventname from ctp_mx_trade_info order by eventcode;
end;
$$;

create or replace function ctp_mx_pckg_init.proc_get_resource_info(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select resourcecode, resourcename from ctp_mx_resource_info order by resourcecode;
end;
$$;

create or replace function ctp_mx_pckg_init.proc_get_arm_config(p_hostname varchar, out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select opname, paramtype, paramvalue, action from ctp_mx_arm_config
        where hostname = p_hostname order by opname;
end;
$$;

create or replace function ctp_mx_pckg_init.proc_get_staticsparma_period(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select name, period from ctp_mx_statistics_period order by name;
end;
$$;

create or replace function ctp_mx_pckg_init.proc_get_staticsparma_valve(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select name, trancode, valve, begintime, endtime from ctp_mx_statistics_valve
        order by name, trancode, begintime;
end;
$$;

create schema if not exists ctp_mx_pckg_stat;

-- Switch type 0 stands for every switch type of the host, channel type 0 for every channel it has;
-- a channel the host lacks is added.
create or replace function ctp_mx_pckg_stat.proc_update_monitor_flag(p_switchtype varchar,
    p_channeltype varchar, p_action varchar, p_modifyuser varchar, p_hostname varchar)
returns void language plpgsql as $$
begin
    update ctp_mx_monitor_flag set action = p_action, modifyuser = p_modifyuser, modifytime = localtimestamp
        where hostname = p_hostname and (p_switchtype = '0' or switchtype = p_switchtype)
          and (p_channeltype = '0' or channeltype = p_channeltype);
    if p_channeltype <> '0' then
        insert into ctp_mx_monitor_flag (hostname, switchtype, channeltype, action, modifyuser, modifytime)
        select p_hostname, s.switchtype, p_channeltype, p_action, p_modifyuser, localtimestamp
          from (select p_switchtype as switchtype where p_switchtype <> '0'
                union select switchtype from ctp_mx_monitor_flag where hostname = p_hostname and p_switchtype = '0') s
         where not exists (select 1 from ctp_mx_monitor_flag f where f.hostname = p_hostname
                              and f.switchtype = s.switchtype and f.channeltype = p_channeltype);
    end if;
end;
$$;

-- Operation names match whatever their case, as in ArmConfigInfo.
create or replace function ctp_mx_pckg_stat.proc_update_arm_action(p_trancode varchar, p_hostname varchar,
    p_action varchar)
returns void language plpgsql as $$
begin
    update ctp_mx_arm_config set action = p_action
        where hostname = p_hostname and lower(opname) = lower(p_trancode);
end;
$$;

-- No operation name stands for the default (*); a new entry is open.
create or replace function ctp_mx_pckg_stat.proc_update_arm_config(p_trancode varchar, p_paramtype varchar,
    p_paramvalue integer, p_hostname varchar)
returns void language plpgsql as $$
declare
    v_opname varchar := coalesce(nullif(trim(p_trancode), ''), '*');
begin
    update ctp_mx_arm_config set paramtype = p_paramtype, paramvalue = p_paramvalue
        where hostname = p_hostname and lower(opname) = lower(v_opname);
    if not found then
        insert into ctp_mx_arm_config (hostname, opname, paramtype, paramvalue, action)
            values (p_hostname, v_opname, p_paramtype, p_paramvalue, '1');
    end if;
end;
$$;

create or replace function ctp_mx_pckg_stat.proc_update_peak_value(p_hostname varchar, p_indextype varchar,
    p_peakvalue bigint)
returns void language plpgsql as $$
begin
    insert into ctp_mx_stat_peak_info (hostname, indextype, peakvalue) values (p_hostname, p_indextype, p_peakvalue);
end;
$$;

-- The highest peak of each index type since the last report.
create or replace function ctp_mx_pckg_stat.proc_qry_peak_value(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select indextype, max(peakvalue) as peakvalue from ctp_mx_stat_peak_info
        group by indextype order by indextype;
end;
$$;

create or replace function ctp_mx_pckg_stat.proc_del_peak_value()
returns void language plpgsql as $$
begin
    delete from ctp_mx_stat_peak_info;
end;
$$;

-- The average time of each operation since the last report, in milliseconds.
create or replace function ctp_mx_pckg_stat.proc_qry_avgop_time(out o_cursor refcursor)
language plpgsql as $$
begin
    open o_cursor for select opname, sum(optime) / greatest(sum(opcount), 1) as avgtime
        from ctp_mx_stat_opavgtime_info group by opname order by opname;
end;
$$;

create or replace function ctp_mx_pckg_stat.proc_del_avgop_time()
returns void language plpgsql as $$
begin
    delete from ctp_mx_stat_opavgtime_info;
end;
$$;
