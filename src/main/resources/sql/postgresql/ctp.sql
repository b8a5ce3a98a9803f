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
