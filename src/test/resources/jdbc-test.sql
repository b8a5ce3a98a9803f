-- Tables and procedures the database-access tests run against (PostgreSQL from .ci/postgres).
-- Loaded by JdbcTestSupport before the tests; loading it again starts from the same rows.
drop schema if exists ctp_test cascade;
create schema ctp_test;

create table ctp_test.cust (
    id     integer primary key,
    name   varchar(40) not null,
    city   varchar(40),
    amount numeric(12, 2)
);
insert into ctp_test.cust values
    (1, 'Alice', 'Paris', 120.50),
    (2, 'Bob', 'Paris', 80.00),
    (3, 'Chen', 'Beijing', 300.25),
    (4, 'Dora', 'Rome', 40.00);

create table ctp_test.dict_item (
    dtype  varchar(20),
    dcode  varchar(20),
    dvalue varchar(60),
    dlang  varchar(10)
);
insert into ctp_test.dict_item values
    ('COLOR', 'R', 'Red', 'en'), ('COLOR', 'G', 'Green', 'en'),
    ('COLOR', 'R', 'Rouge', 'fr'), ('COLOR', 'G', 'Vert', 'fr'),
    ('SIZE', 'S', 'Small', 'en'), ('SIZE', 'L', 'Large', 'en');

delete from larva_dic_define where dictname like 'TEST_%';
insert into larva_dic_define (dictname, tablename, key_column_name, value_column_name, where_clause,
        sql_clause, language_column_name) values
    ('TEST_CITY', 'ctp_test.cust', 'id', 'city', '', '', ''),
    ('TEST_COLOR', 'ctp_test.dict_item', 'dcode', 'dvalue', 'where dtype = ''COLOR''', '', 'dlang'),
    ('TEST_SIZE', '', '', '', '', 'select dcode as key, dvalue as value from ctp_test.dict_item where dtype = ''SIZE''', '');

-- The customers of a city: return code '0', or '2' with a message when no city is given.
create or replace function ctp_test.proc_qry_cust(p_city varchar, out o_retcode varchar,
    out o_retmsg varchar, out o_count varchar, out o_cust refcursor)
language plpgsql as $$
begin
    if coalesce(p_city, '') = '' then
        o_retcode := '2';
        o_retmsg := 'city is required';
        return;
    end if;
    select count(*) into o_count from ctp_test.cust where city = p_city;
    open o_cust for select id, name, amount from ctp_test.cust where city = p_city order by id;
    o_retcode := '0';
    o_retmsg := '';
end;
$$;

-- Adds a customer; a negative amount is refused with '3' after the row is written, so the caller
-- must roll it back.
create or replace function ctp_test.proc_add_cust(p_id varchar, p_name varchar, p_city varchar,
    p_amount varchar, out o_retcode varchar, out o_retmsg varchar)
language plpgsql as $$
begin
    insert into ctp_test.cust values (p_id::integer, p_name, p_city, p_amount::numeric);
    if p_amount::numeric < 0 then
        o_retcode := '3';
        o_retmsg := 'amount must not be negative';
    else
        o_retcode := '0';
        o_retmsg := '';
    end if;
end;
$$;

-- The number of customers of a city, with a return code of type integer: 0, or 2 without a city.
create or replace function ctp_test.proc_count_cust(p_city varchar, out o_retcode integer,
    out o_count varchar)
language plpgsql as $$
begin
    if coalesce(p_city, '') = '' then
        o_retcode := 2;
        return;
    end if;
    select count(*) into o_count from ctp_test.cust where city = p_city;
    o_retcode := 0;
end;
$$;
