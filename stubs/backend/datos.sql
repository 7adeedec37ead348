-- Schema and seed data of the backend stand-in (Servidor.java). Loaded anew by each run.
-- Dates are relative to the day of the run, so that "this month" always has sales.

CREATE TABLE parametro (id INT PRIMARY KEY, valor VARCHAR(100));

CREATE TABLE vendedor (
    id INT AUTO_INCREMENT PRIMARY KEY, nombre VARCHAR(100), usuario VARCHAR(50), contrasenia VARCHAR(50),
    comisionventa DECIMAL(5, 2), habilitado CHAR(1), oficina CHAR(1), vendedor CHAR(1), armador CHAR(1),
    repartos CHAR(1), ventas DECIMAL(14, 2) DEFAULT 0, comision DECIMAL(14, 2) DEFAULT 0);

CREATE TABLE localidad (id INT PRIMARY KEY, nombre VARCHAR(100));
CREATE TABLE lista_precio (id INT PRIMARY KEY, nombre VARCHAR(100));
CREATE TABLE deposito (id INT PRIMARY KEY, nombre VARCHAR(100));

CREATE TABLE cliente (
    id INT AUTO_INCREMENT PRIMARY KEY, nombre VARCHAR(100), localidad INT, direccion VARCHAR(100),
    cuit VARCHAR(20), telefono VARCHAR(30), celular VARCHAR(30), listaprecio INT, habilitado CHAR(1),
    saldocuenta DECIMAL(14, 2) DEFAULT 0, vendedor INT, ganancia VARCHAR(10) DEFAULT '', usuario VARCHAR(50),
    contrasenia VARCHAR(50), orden_reparto INT DEFAULT 0, a_pagar DECIMAL(14, 2) DEFAULT 0);

CREATE TABLE producto (
    id INT PRIMARY KEY, descripcion VARCHAR(100), costo DECIMAL(12, 2), preciouno DECIMAL(12, 2),
    preciodos DECIMAL(12, 2), preciotres DECIMAL(12, 2), preciocuatro DECIMAL(12, 2),
    porcentajeuno DECIMAL(5, 2), porcentajedos DECIMAL(5, 2), porcentajetres DECIMAL(5, 2), porcentajecuatro DECIMAL(5, 2),
    stockactual INT, stockmaximo INT, unidadporcaja INT, stockminimo INT,
    proveedoruno VARCHAR(50), proveedordos VARCHAR(50), proveedortres VARCHAR(50),
    depositouno VARCHAR(50), depositodos VARCHAR(50), depositotres VARCHAR(50), categoria VARCHAR(50),
    cajas INT, unidades INT, fraccionamiento1 INT, fraccionamiento2 INT, fraccionamiento3 INT,
    fraccionamiento4 INT, fraccionamiento5 INT, oferta CHAR(1), precio_oferta DECIMAL(12, 2));

-- Invoices (comprobante 2, pagado 'no') and payments (comprobante 3, pagado 'si') alike.
CREATE TABLE compra (
    id BIGINT PRIMARY KEY, fecha DATE DEFAULT CURRENT_DATE, total DECIMAL(14, 2), idcliente INT, pagado VARCHAR(2),
    tipo INT, comprobante INT, idvendedor INT, margen VARCHAR(10) DEFAULT '', saldo DECIMAL(14, 2) DEFAULT 0,
    mensaje VARCHAR(255) DEFAULT '', bultos VARCHAR(10) DEFAULT '0', tilde_verde CHAR(1) DEFAULT '0',
    tilde_naranja CHAR(1) DEFAULT '0', tilde_blanco CHAR(1) DEFAULT '0', repartido CHAR(1) DEFAULT '0',
    id_armador INT DEFAULT 0);

CREATE TABLE producto_compra (
    id INT AUTO_INCREMENT PRIMARY KEY, idcompra BIGINT, productoid INT, cantidad INT, precio DECIMAL(12, 2),
    preciosinganancia DECIMAL(12, 2), descuento DECIMAL(12, 2) DEFAULT 0, cantidad_original INT,
    aplica_descuento CHAR(1) DEFAULT '0', renglon INT, costo_producto DECIMAL(12, 2), comentario VARCHAR(255) DEFAULT '');

CREATE TABLE caja (
    id INT AUTO_INCREMENT PRIMARY KEY, tipo_operacion INT, nombre VARCHAR(100), importe DECIMAL(14, 2),
    nro_operacion BIGINT, total_dinero DECIMAL(14, 2), fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

CREATE TABLE movimiento_stock (
    id INT AUTO_INCREMENT PRIMARY KEY, productoid INT, compraid BIGINT, tipo INT, proveedor_cliente VARCHAR(100),
    cantidad INT, stock INT, cantidad_caja_unidad VARCHAR(20), stock_caja_unidad VARCHAR(20));

CREATE TABLE favorito (idproducto INT, idcliente INT, PRIMARY KEY (idproducto, idcliente));
CREATE TABLE notificacion (id INT AUTO_INCREMENT PRIMARY KEY, titulo VARCHAR(100), texto VARCHAR(255));
CREATE TABLE pago (id_factura BIGINT, id_pago BIGINT);
CREATE TABLE detalle_armado (
    id INT AUTO_INCREMENT PRIMARY KEY, id_cliente INT, id_empleado INT, id_producto INT, cantidad INT,
    sentido INT, stock_cero INT, id_compra BIGINT);

-- parametro 1: the background's name; parametro 5: the last purchase number handed out.
INSERT INTO parametro VALUES (1, 'fondoazul'), (5, '106');

INSERT INTO vendedor (id, nombre, usuario, contrasenia, comisionventa, habilitado, oficina, vendedor, armador, repartos) VALUES
    (1, 'Ana Gómez', 'ana', 'clave1', 5, '1', '1', '1', '1', '1'),
    (2, 'Bruno Díaz', 'bruno', 'clave2', 4, '0', '0', '1', '0', '0'),
    (3, 'Carla Ruiz', 'carla', 'clave3', 3, '1', '0', '1', '0', '0');
ALTER TABLE vendedor ALTER COLUMN id RESTART WITH 4;

INSERT INTO localidad VALUES (1, 'Centro'), (2, 'Norte'), (3, 'Sur');
INSERT INTO lista_precio VALUES (1, 'Mayorista'), (2, 'Minorista'), (3, 'Especial');
INSERT INTO deposito VALUES (1, 'Principal'), (2, 'Secundario');

INSERT INTO cliente (id, nombre, localidad, direccion, cuit, telefono, celular, listaprecio, habilitado, saldocuenta, vendedor, ganancia, orden_reparto) VALUES
    (1, 'Almacén Don Pedro', 1, 'San Martín 120', '20-12345678-3', '+54 9 11 5555-0001', '1155550001', 1, '1', 3100.00, 1, '10', 1),
    (2, 'Kiosco La Esquina', 1, 'Belgrano 45', '27-23456789-4', '+54 9 11 5555-0002', '1155550002', 2, '1', 1500.00, 1, '', 2),
    (3, 'Supermercado Norte', 2, 'Ruta 8 km 3', '30-34567890-1', '+54 9 11 5555-0003', '1155550003', 1, '1', 3400.00, 1, '5', 3),
    (4, 'Despensa Sur', 3, 'Mitre 900', '20-45678901-2', '+54 9 11 5555-0004', '1155550004', 3, '1', 800.00, 1, '0', 4),
    (5, 'Maxikiosco Centro', 1, 'Rivadavia 300', '23-56789012-9', '+54 9 11 5555-0005', '1155550005', 2, '1', 950.00, 3, '', 5);
ALTER TABLE cliente ALTER COLUMN id RESTART WITH 6;

INSERT INTO producto VALUES
    (1, 'Yerba 1kg', 900, 1200, 1300, 1400, 1500, 33, 44, 55, 66, 50, 200, 10, 5, 'Molinos', '', '', 'Principal', '', '', 'Almacén', 5, 0, 1, 5, 10, 20, 40, '0', 0),
    (2, 'Azúcar 1kg', 500, 700, 750, 800, 850, 40, 50, 60, 70, 3, 100, 10, 5, 'Ledesma', '', '', 'Principal', '', '', 'Almacén', 0, 3, 1, 2, 5, 10, 20, '0', 0),
    (3, 'Aceite 900ml', 1100, 1500, 1600, 1700, 1800, 36, 45, 54, 63, 0, 60, 12, 6, 'Cocinero', '', '', 'Secundario', '', '', 'Almacén', 0, 0, 1, 6, 12, 24, 36, '0', 0),
    (4, 'Fideos 500g', 300, 450, 480, 500, 520, 50, 60, 66, 73, 100, 300, 20, 10, 'Lucchetti', '', '', 'Principal', '', '', 'Almacén', 5, 0, 1, 10, 20, 40, 60, '1', 400),
    (5, 'Galletitas 300g', 250, 380, 400, 420, 440, 52, 60, 68, 76, 40, 150, 24, 12, 'Bagley', '', '', 'Secundario', '', '', 'Golosinas', 1, 16, 1, 6, 12, 24, 48, '0', 0);

INSERT INTO compra (id, fecha, total, idcliente, pagado, tipo, comprobante, idvendedor, margen, saldo, bultos, tilde_verde) VALUES
    (100, CURRENT_DATE, 1000.00, 3, 'no', 1, 2, 1, '5', 0, '3', '1'),
    (101, CURRENT_DATE, 3600.00, 1, 'no', 1, 2, 1, '10', 0, '0', '0'),
    (102, CURRENT_DATE, 2400.00, 3, 'no', 1, 2, 1, '5', 0, '2', '1'),
    (103, DATEADD('MONTH', -1, CURRENT_DATE), 1500.00, 2, 'no', 1, 2, 1, '', 0, '1', '1'),
    (104, CURRENT_DATE, 800.00, 4, 'no', 1, 2, 1, '0', 0, '0', '0'),
    (105, CURRENT_DATE, 950.00, 5, 'no', 1, 2, 3, '', 0, '0', '0'),
    (106, CURRENT_DATE, 500.00, 1, 'si', 1, 3, 1, '0', 0, '0', '0');
UPDATE compra SET repartido = '1' WHERE id = 103;

INSERT INTO producto_compra (idcompra, productoid, cantidad, precio, preciosinganancia, cantidad_original, renglon, costo_producto) VALUES
    (100, 4, 2, 525, 500, 2, 1, 300),
    (101, 1, 2, 1320, 1200, 2, 1, 900),
    (101, 4, 3, 440, 400, 3, 2, 300),
    (102, 1, 2, 1260, 1200, 2, 1, 900),
    (103, 2, 2, 750, 750, 2, 1, 500),
    (104, 2, 1, 800, 800, 1, 1, 500),
    (105, 5, 2, 400, 400, 2, 1, 250),
    (105, 4, 1, 150, 150, 1, 2, 300);

INSERT INTO caja (tipo_operacion, nombre, importe, nro_operacion, total_dinero) VALUES
    (1, 'Almacén Don Pedro', 500.00, 1, 500.00);

INSERT INTO favorito VALUES (1, 1), (4, 1), (2, 3);
