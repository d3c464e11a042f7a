-- Bundled question file (src/main/assets/qqm_questions.sqlite), built from this script:
--   rm -f src/main/assets/qqm_questions.sqlite
--   sqlite3 src/main/assets/qqm_questions.sqlite < src/main/sqlite/qqm_questions.sql
-- The app copies the asset to the database "QQM_Questions_Aldazo" and attaches it as DbQuestions;
-- DBAdapter reads and updates the table pergunta.
-- Categories (idCategoria): 1 geografia, 2 historia, 3 nauka i przyroda, 4 kultura i sztuka,
-- 5 sport, 6 liczby i rozmaitości. Difficulty (idDificuldade) 1 (easiest) to 5 (hardest).
-- Versao 12 is the question version that DB.INSERT_DEFAULT stores as VersaoOnline for "pl".

DROP TABLE IF EXISTS pergunta;

CREATE TABLE pergunta (
	idPergunta integer primary key,
	idCategoria integer,
	idDificuldade integer,
	Pergunta text,
	Resposta_correta text,
	Resposta_errada_1 text,
	Resposta_errada_2 text,
	Resposta_errada_3 text,
	Imagem text DEFAULT '',
	Versao integer DEFAULT 12,
	numeroApareceu integer DEFAULT 0,
	numeroCerto integer DEFAULT 0
);

BEGIN;

-- 1 geografia
INSERT INTO pergunta VALUES (1, 1, 1, 'Jaka jest stolica Polski?', 'Warszawa', 'Kraków', 'Gdańsk', 'Poznań', '', 12, 0, 0);
INSERT INTO pergunta VALUES (2, 1, 1, 'Nad jakim morzem leży Polska?', 'Nad Bałtykiem', 'Nad Morzem Północnym', 'Nad Morzem Czarnym', 'Nad Morzem Śródziemnym', '', 12, 0, 0);
INSERT INTO pergunta VALUES (3, 1, 2, 'Która rzeka jest najdłuższą rzeką Polski?', 'Wisła', 'Odra', 'Warta', 'Bug', '', 12, 0, 0);
INSERT INTO pergunta VALUES (4, 1, 2, 'Na jakim kontynencie leży Kenia?', 'W Afryce', 'W Azji', 'W Ameryce Południowej', 'W Australii', '', 12, 0, 0);
INSERT INTO pergunta VALUES (5, 1, 3, 'Jaki jest najwyższy szczyt Polski?', 'Rysy', 'Śnieżka', 'Giewont', 'Babia Góra', '', 12, 0, 0);
INSERT INTO pergunta VALUES (6, 1, 3, 'Jaka jest stolica Australii?', 'Canberra', 'Sydney', 'Melbourne', 'Perth', '', 12, 0, 0);
INSERT INTO pergunta VALUES (7, 1, 4, 'Z którym państwem Polska ma najdłuższą granicę lądową?', 'Z Czechami', 'Z Niemcami', 'Ze Słowacją', 'Z Białorusią', '', 12, 0, 0);
INSERT INTO pergunta VALUES (8, 1, 4, 'Które jezioro jest najgłębsze na świecie?', 'Bajkał', 'Tanganika', 'Wiktorii', 'Titicaca', '', 12, 0, 0);
INSERT INTO pergunta VALUES (9, 1, 5, 'Które jezioro w Polsce jest najgłębsze?', 'Hańcza', 'Śniardwy', 'Drawsko', 'Wigry', '', 12, 0, 0);
INSERT INTO pergunta VALUES (10, 1, 5, 'Wagadugu jest stolicą którego państwa?', 'Burkina Faso', 'Mali', 'Niger', 'Senegal', '', 12, 0, 0);

-- 2 historia
INSERT INTO pergunta VALUES (11, 2, 1, 'Kto był pierwszym historycznym władcą Polski?', 'Mieszko I', 'Bolesław Chrobry', 'Kazimierz Wielki', 'Władysław Jagiełło', '', 12, 0, 0);
INSERT INTO pergunta VALUES (12, 2, 1, 'W którym roku wybuchła II wojna światowa?', '1939', '1914', '1945', '1918', '', 12, 0, 0);
INSERT INTO pergunta VALUES (13, 2, 2, 'W którym roku odbył się chrzest Polski?', '966', '1000', '1025', '1138', '', 12, 0, 0);
INSERT INTO pergunta VALUES (14, 2, 2, 'Kto był pierwszym prezydentem Stanów Zjednoczonych?', 'George Washington', 'Abraham Lincoln', 'Thomas Jefferson', 'John Adams', '', 12, 0, 0);
INSERT INTO pergunta VALUES (15, 2, 3, 'W którym roku odbyła się bitwa pod Grunwaldem?', '1410', '1385', '1466', '1525', '', 12, 0, 0);
INSERT INTO pergunta VALUES (16, 2, 3, 'O którym królu mówi się, że „zastał Polskę drewnianą, a zostawił murowaną”?', 'Kazimierz Wielki', 'Bolesław Chrobry', 'Zygmunt Stary', 'Stefan Batory', '', 12, 0, 0);
INSERT INTO pergunta VALUES (17, 2, 4, 'W którym roku uchwalono Konstytucję 3 maja?', '1791', '1772', '1795', '1807', '', 12, 0, 0);
INSERT INTO pergunta VALUES (18, 2, 4, 'Kto był pierwszym koronowanym królem Polski?', 'Bolesław Chrobry', 'Mieszko I', 'Mieszko II', 'Kazimierz Odnowiciel', '', 12, 0, 0);
INSERT INTO pergunta VALUES (19, 2, 5, 'Jak nazywa się pokój z 1466 roku, który zakończył wojnę trzynastoletnią?', 'Drugi pokój toruński', 'Pierwszy pokój toruński', 'Pokój kaliski', 'Pokój melneński', '', 12, 0, 0);
INSERT INTO pergunta VALUES (20, 2, 5, 'W którym roku zawarto unię w Krewie?', '1385', '1413', '1569', '1454', '', 12, 0, 0);

-- 3 nauka i przyroda
INSERT INTO pergunta VALUES (21, 3, 1, 'Ile nóg ma pająk?', 'Osiem', 'Sześć', 'Dziesięć', 'Cztery', '', 12, 0, 0);
INSERT INTO pergunta VALUES (22, 3, 1, 'Które z tych zwierząt jest ssakiem?', 'Delfin', 'Rekin', 'Pstrąg', 'Żółw', '', 12, 0, 0);
INSERT INTO pergunta VALUES (23, 3, 2, 'Jaki jest symbol chemiczny tlenu?', 'O', 'Ox', 'T', 'Tn', '', 12, 0, 0);
INSERT INTO pergunta VALUES (24, 3, 2, 'Która planeta jest najbliżej Słońca?', 'Merkury', 'Wenus', 'Mars', 'Ziemia', '', 12, 0, 0);
INSERT INTO pergunta VALUES (25, 3, 3, 'Ile kości ma szkielet dorosłego człowieka?', '206', '186', '212', '256', '', 12, 0, 0);
INSERT INTO pergunta VALUES (26, 3, 3, 'Jak nazywa się proces, w którym rośliny wytwarzają cukry z dwutlenku węgla i wody dzięki energii światła?', 'Fotosynteza', 'Fermentacja', 'Transpiracja', 'Osmoza', '', 12, 0, 0);
INSERT INTO pergunta VALUES (27, 3, 4, 'Ile w przybliżeniu wynosi prędkość światła w próżni?', '300 000 km/s', '30 000 km/s', '3 000 km/s', '3 000 000 km/s', '', 12, 0, 0);
INSERT INTO pergunta VALUES (28, 3, 4, 'Kto odkrył penicylinę?', 'Alexander Fleming', 'Louis Pasteur', 'Robert Koch', 'Edward Jenner', '', 12, 0, 0);
INSERT INTO pergunta VALUES (29, 3, 5, 'Jaką liczbę atomową ma węgiel?', '6', '12', '8', '14', '', 12, 0, 0);
INSERT INTO pergunta VALUES (30, 3, 5, 'Jak nazywa się najmniejsza kość w ciele człowieka?', 'Strzemiączko', 'Kowadełko', 'Młoteczek', 'Kość gnykowa', '', 12, 0, 0);

-- 4 kultura i sztuka
INSERT INTO pergunta VALUES (31, 4, 1, 'Kto napisał „Pana Tadeusza”?', 'Adam Mickiewicz', 'Juliusz Słowacki', 'Henryk Sienkiewicz', 'Bolesław Prus', '', 12, 0, 0);
INSERT INTO pergunta VALUES (32, 4, 1, 'Na jakim instrumencie grał przede wszystkim Fryderyk Chopin?', 'Na fortepianie', 'Na skrzypcach', 'Na gitarze', 'Na flecie', '', 12, 0, 0);
INSERT INTO pergunta VALUES (33, 4, 2, 'Kto namalował „Mona Lisę”?', 'Leonardo da Vinci', 'Michał Anioł', 'Rafael', 'Rembrandt', '', 12, 0, 0);
INSERT INTO pergunta VALUES (34, 4, 2, 'Kto jest autorem powieści „Quo vadis”?', 'Henryk Sienkiewicz', 'Bolesław Prus', 'Stefan Żeromski', 'Władysław Reymont', '', 12, 0, 0);
INSERT INTO pergunta VALUES (35, 4, 3, 'Kto napisał „Lalkę”?', 'Bolesław Prus', 'Eliza Orzeszkowa', 'Henryk Sienkiewicz', 'Stefan Żeromski', '', 12, 0, 0);
INSERT INTO pergunta VALUES (36, 4, 3, 'Kto namalował obraz „Bitwa pod Grunwaldem”?', 'Jan Matejko', 'Józef Chełmoński', 'Jacek Malczewski', 'Stanisław Wyspiański', '', 12, 0, 0);
INSERT INTO pergunta VALUES (37, 4, 4, 'Za którą powieść Władysław Reymont otrzymał Nagrodę Nobla?', '„Chłopi”', '„Ziemia obiecana”', '„Komediantka”', '„Fermenty”', '', 12, 0, 0);
INSERT INTO pergunta VALUES (38, 4, 4, 'Kto skomponował operę „Halka”?', 'Stanisław Moniuszko', 'Fryderyk Chopin', 'Karol Szymanowski', 'Ignacy Jan Paderewski', '', 12, 0, 0);
INSERT INTO pergunta VALUES (39, 4, 5, 'Jak ma na imię narrator i główny bohater „Ferdydurke” Witolda Gombrowicza?', 'Józio', 'Miętus', 'Syfon', 'Kopyrda', '', 12, 0, 0);
INSERT INTO pergunta VALUES (40, 4, 5, 'Która polska poetka otrzymała Nagrodę Nobla w 1996 roku?', 'Wisława Szymborska', 'Maria Konopnicka', 'Maria Pawlikowska-Jasnorzewska', 'Halina Poświatowska', '', 12, 0, 0);

-- 5 sport
INSERT INTO pergunta VALUES (41, 5, 1, 'Ilu zawodników jednej drużyny gra jednocześnie na boisku w piłce nożnej?', '11', '10', '9', '12', '', 12, 0, 0);
INSERT INTO pergunta VALUES (42, 5, 1, 'W jakiej dyscyplinie sportu zasłynął Robert Lewandowski?', 'W piłce nożnej', 'W siatkówce', 'W tenisie', 'W koszykówce', '', 12, 0, 0);
INSERT INTO pergunta VALUES (43, 5, 2, 'Co ile lat odbywają się letnie igrzyska olimpijskie?', 'Co 4 lata', 'Co 2 lata', 'Co 3 lata', 'Co 5 lat', '', 12, 0, 0);
INSERT INTO pergunta VALUES (44, 5, 2, 'Jaką dyscyplinę sportu uprawiał Adam Małysz, zanim zajął się rajdami?', 'Skoki narciarskie', 'Biathlon', 'Łyżwiarstwo szybkie', 'Narciarstwo alpejskie', '', 12, 0, 0);
INSERT INTO pergunta VALUES (45, 5, 3, 'Jaką długość ma trasa maratonu?', '42,195 km', '40 km', '42,5 km', '45,195 km', '', 12, 0, 0);
INSERT INTO pergunta VALUES (46, 5, 3, 'W którym mieście odbyły się letnie igrzyska olimpijskie w 2012 roku?', 'W Londynie', 'W Pekinie', 'W Rio de Janeiro', 'W Atenach', '', 12, 0, 0);
INSERT INTO pergunta VALUES (47, 5, 4, 'Ile punktów wynosi maksymalny brejk w snookerze, bez fauli przeciwnika?', '147', '155', '140', '180', '', 12, 0, 0);
INSERT INTO pergunta VALUES (48, 5, 4, 'Kto jako pierwszy w historii polskiego tenisa wygrał turniej wielkoszlemowy w grze pojedynczej?', 'Iga Świątek', 'Agnieszka Radwańska', 'Jadwiga Jędrzejowska', 'Magda Linette', '', 12, 0, 0);
INSERT INTO pergunta VALUES (49, 5, 5, 'W którym roku piłkarska reprezentacja Polski po raz pierwszy zajęła 3. miejsce na mistrzostwach świata?', '1974', '1982', '1978', '1986', '', 12, 0, 0);
INSERT INTO pergunta VALUES (50, 5, 5, 'Kto zdobył dla Polski pierwszy złoty medal olimpijski?', 'Halina Konopacka', 'Janusz Kusociński', 'Stanisława Walasiewicz', 'Irena Szewińska', '', 12, 0, 0);

-- 6 liczby i rozmaitości
INSERT INTO pergunta VALUES (51, 6, 1, 'Ile dni ma rok przestępny?', '366', '365', '364', '367', '', 12, 0, 0);
INSERT INTO pergunta VALUES (52, 6, 1, 'Ile to jest 7 razy 8?', '56', '54', '48', '64', '', 12, 0, 0);
INSERT INTO pergunta VALUES (53, 6, 2, 'Ile minut ma doba?', '1440', '1200', '1340', '1640', '', 12, 0, 0);
INSERT INTO pergunta VALUES (54, 6, 2, 'Który miesiąc ma najmniej dni?', 'Luty', 'Kwiecień', 'Listopad', 'Czerwiec', '', 12, 0, 0);
INSERT INTO pergunta VALUES (55, 6, 3, 'Ile wynosi pierwiastek kwadratowy z 144?', '12', '14', '11', '16', '', 12, 0, 0);
INSERT INTO pergunta VALUES (56, 6, 3, 'Ile to jest 15% z 200?', '30', '15', '20', '35', '', 12, 0, 0);
INSERT INTO pergunta VALUES (57, 6, 4, 'Jak zapisuje się liczbę 1999 cyframi rzymskimi?', 'MCMXCIX', 'MIM', 'MCMIC', 'MCMLXXXIX', '', 12, 0, 0);
INSERT INTO pergunta VALUES (58, 6, 4, 'Ile zer ma w zapisie liczba miliard?', '9', '6', '12', '10', '', 12, 0, 0);
INSERT INTO pergunta VALUES (59, 6, 5, 'Ile wynosi suma kątów wewnętrznych sześciokąta?', '720°', '540°', '360°', '1080°', '', 12, 0, 0);
INSERT INTO pergunta VALUES (60, 6, 5, 'Ile sekund ma doba?', '86 400', '84 600', '36 000', '144 000', '', 12, 0, 0);

COMMIT;
