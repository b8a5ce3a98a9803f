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
    client_ip   varchar(64)
);
