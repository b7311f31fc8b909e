-- Esquema de la base cervezas01 que lee Inicio (clase Carga), con su usuario de solo lectura.
CREATE DATABASE IF NOT EXISTS cervezas01;
USE cervezas01;

-- La primera fila es el banner principal; las otras, los logos de las marcas.
CREATE TABLE IF NOT EXISTS banner (
    id INT PRIMARY KEY,
    imagen MEDIUMBLOB NOT NULL,
    marca VARCHAR(100) NOT NULL
);

-- estado 1: disponible.
CREATE TABLE IF NOT EXISTS mrfill (
    nombre VARCHAR(100) NOT NULL,
    estado INT NOT NULL,
    marca VARCHAR(100) NOT NULL,
    descripcion TEXT NOT NULL,
    id INT PRIMARY KEY
);

CREATE USER IF NOT EXISTS 'DB_USER'@'%' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'DB_USER'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
GRANT SELECT ON cervezas01.* TO 'DB_USER'@'%';
GRANT SELECT ON cervezas01.* TO 'DB_USER'@'localhost';
