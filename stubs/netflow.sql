-- Stand-in for the host application's netflow database, as the migration tool expects to find it:
-- the schemas netflow and netflow_conf, and the 84 tables netflow.<node_type>_<view>_<grain>.
-- No rows: users and tests insert their own.
CREATE SCHEMA IF NOT EXISTS netflow;
CREATE SCHEMA IF NOT EXISTS netflow_conf;

DO $$
DECLARE
	node_type TEXT;
	view TEXT;
	grain TEXT;
BEGIN
	FOREACH node_type IN ARRAY ARRAY['exporter_device', 'exporter_interface', 'pattern_subnet', 'user_mapping'] LOOP
		FOREACH view IN ARRAY ARRAY['as', 'conversation', 'host', 'protocol', 'qos', 'service', 'total'] LOOP
			FOREACH grain IN ARRAY ARRAY['g1', 'g2', 'g3'] LOOP
				EXECUTE format('CREATE TABLE IF NOT EXISTS netflow.%I (id BIGSERIAL PRIMARY KEY, time TIMESTAMP NOT NULL, '
					'bytes BIGINT, packets INTEGER, address VARCHAR(64))', node_type || '_' || view || '_' || grain);
			END LOOP;
		END LOOP;
	END LOOP;
END $$;
