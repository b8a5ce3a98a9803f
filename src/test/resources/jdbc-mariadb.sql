-- Table and procedure of the tests of procedures that return dynamic result sets (tdProc="true"),
-- loaded by .ci/mariadb into the MariaDB database ctp; loading it again starts from the same rows.
drop table if exists cust;
create table cust (
    id     int primary key,
    name   varchar(40) not null,
    city   varchar(40),
    amount decimal(12, 2)
);
insert into cust values
    (1, 'Alice', 'Paris', 120.50),
    (2, 'Bob', 'Paris', 80.00),
    (3, 'Chen', 'Beijing', 300.25),
    (4, 'Dora', 'Rome', 40.00);

-- The customers of a city as two result sets (count and total, then the rows) with return code
-- '0', or '2' with a message and no result set when no city is given.
drop procedure if exists proc_qry_cust;
delimiter //
create procedure proc_qry_cust(in p_city varchar(40), out o_retcode varchar(10), out o_retmsg varchar(60))
begin
    if coalesce(p_city, '') = '' then
        set o_retcode = '2', o_retmsg = 'city is required';
    else
        select count(*), sum(amount) from cust where city = p_city;
        select id, name, amount from cust where city = p_city order by id;
        set o_retcode = '0', o_retmsg = '';
    end if;
end//
delimiter ;

-- The customers whose amount reaches a minimum as two result sets (the rows, then count and
-- total) with return code '0'.
drop procedure if exists proc_qry_cust_min;
delimiter //
create procedure proc_qry_cust_min(in p_min decimal(12, 2), out o_retcode varchar(10))
begin
    select id, name, amount from cust where amount >= p_min order by id;
    select count(*), sum(amount) from cust where amount >= p_min;
    set o_retcode = '0';
end//
delimiter ;
