/*
 * The host stand-in (not KNIME's code): a short program that does KNIME's part for the node plug-ins and
 * no more. It lists the registered nodes, runs a chain of nodes (each node's config output feeds the
 * next node's config input), opens a node's dialog, writes a config port's view and applies the
 * registered migration rules. Run without arguments for the usage.
 */
package standin;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeFactory;
import org.knime.core.webui.node.port.PortSpecViewFactory;
import org.knime.core.webui.node.port.PortViewFactory;
import org.knime.core.webui.node.port.PortViewManager;
import org.knime.node.DefaultNodeFactory;
import org.knime.workflow.migration.MigratedNode;
import org.knime.workflow.migration.NodeMigrationRule;

public final class KnimeHost {

	private KnimeHost() {
	}

	/**
	 * One node of a chain: its factory class, the settings that differ from its defaults and whether its optional
	 * config port is connected even when no node precedes it (it then gets the part's default config).
	 */
	public record Node(String factoryClass, Map<String, String> settings, boolean connectConfig) {

		public Node(final String factoryClass, final Map<String, String> settings) {
			this(factoryClass, settings, false);
		}

		public static Node of(final Class<?> factoryClass, final String... keyValues) {
			return new Node(factoryClass.getName(), parse(Arrays.asList(keyValues)));
		}
	}

	/** The outputs of every node of a chain, in chain order. */
	public record ChainResult(List<PortObject[]> outputs) {

		/** The first table output of the last node, or null. */
		public BufferedDataTable table() {
			return Arrays.stream(outputs.get(outputs.size() - 1)).filter(BufferedDataTable.class::isInstance)
					.map(BufferedDataTable.class::cast).findFirst().orElse(null);
		}

		/** The config output of the last node, or null. */
		public PortObject config() {
			return configOutput(outputs.get(outputs.size() - 1));
		}
	}

	public static NodeFactory<?> factory(final String className) {
		Plugins.load();
		try {
			return (NodeFactory<?>) Class.forName(resolve(className)).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create node factory " + className + ": " + e, e);
		}
	}

	/** A registered factory's full class name, given the full name or a unique suffix such as "KeyNodeFactory". */
	private static String resolve(final String name) {
		final List<String> matches = Plugins.nodeFactories().stream().map(f -> f[0])
				.filter(f -> f.equals(name) || f.endsWith("." + name)).distinct().toList();
		if (matches.size() > 1 && !matches.contains(name)) {
			throw new IllegalArgumentException(name + " is ambiguous: " + matches);
		}
		return matches.size() == 1 ? matches.get(0) : name;
	}

	public static String nodeName(final NodeFactory<?> factory) {
		if (factory instanceof DefaultNodeFactory d) {
			return d.getNode().getName();
		} else if (factory instanceof WebUINodeFactory<?> w) {
			return w.getConfiguration().getName();
		}
		return factory.getClass().getSimpleName().replaceFirst("NodeFactory$", "");
	}

	/** Creates a node with the given settings applied over its defaults. */
	public static NodeRunner create(final Node node, final boolean connected) throws Exception {
		final NodeFactory<?> factory = factory(node.factoryClass());
		final Set<String> groups = connected && factory instanceof DefaultNodeFactory d
				? Set.copyOf(d.getOptionalPortGroups()) : Set.of();
		final NodeRunner runner = new NodeRunner(factory, groups);
		final NodeSettings settings = runner.saveSettings();
		node.settings().forEach(settings::addParsed);
		runner.loadSettings(settings);
		return runner;
	}

	/** Runs the nodes one after another; each node's config output feeds the next node's config input. */
	public static ChainResult run(final List<Node> chain) throws Exception {
		final List<PortObject[]> outputs = new ArrayList<>();
		PortObject config = null;
		for (final Node node : chain) {
			final NodeRunner runner = create(node, config != null || node.connectConfig());
			final NodeModel model = runner.getModel();
			final PortObject[] inputs = new PortObject[model.getNrInPorts()];
			for (int i = 0; i < inputs.length; i++) {
				final PortType type = model.getInPortType(i);
				if (config != null && type.acceptsPortObjectClass(config.getClass())) {
					inputs[i] = config;
				} else if (node.connectConfig() || !type.isOptional() && !producedInPart(node.factoryClass(), type)) {
					inputs[i] = defaultConfig(type);
				}
			}
			runner.configure(Arrays.stream(inputs).map(o -> o == null ? null : o.getSpec()).toArray(PortObjectSpec[]::new));
			final PortObject[] out = runner.execute(inputs, new ExecutionContext());
			outputs.add(out);
			config = configOutput(out);
		}
		return new ChainResult(outputs);
	}

	/** Does the work and returns the messages logged meanwhile, the nodes' debug lines among them. */
	public static List<String> logOf(final Callable<?> work) throws Exception {
		final List<String> log = new CopyOnWriteArrayList<>();
		final Handler handler = new Handler() {
			@Override
			public void publish(final LogRecord record) {
				log.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("").addHandler(handler);
		try {
			work.call();
		} finally {
			Logger.getLogger("").removeHandler(handler);
		}
		return log;
	}

	private static PortObject configOutput(final PortObject[] objects) {
		return Arrays.stream(objects).filter(o -> !(o instanceof BufferedDataTable)).findFirst().orElse(null);
	}

	private static final Map<String, Boolean> PRODUCED = new HashMap<>();

	/** Whether a node of the same plug-in outputs the port type without requiring it as input. */
	private static synchronized boolean producedInPart(final String factoryClass, final PortType type) {
		final String name = resolve(factoryClass);
		final String plugin = Plugins.nodeFactories().stream().filter(f -> f[0].equals(name)).map(f -> f[1]).findFirst()
				.orElse(null);
		return PRODUCED.computeIfAbsent(plugin + "|" + type.getPortObjectClass().getName(),
				k -> Plugins.nodeFactories().stream().filter(f -> f[1].equals(plugin)).anyMatch(f -> {
					final NodeFactory<?> factory = factory(f[0]);
					final NodeModel model = new NodeRunner(factory, factory instanceof DefaultNodeFactory d
							? Set.copyOf(d.getOptionalPortGroups()) : Set.of()).getModel();
					boolean produces = false;
					for (int i = 0; i < model.getNrOutPorts(); i++) {
						produces |= model.getOutPortType(i).getPortObjectClass() == type.getPortObjectClass();
					}
					for (int i = 0; i < model.getNrInPorts(); i++) {
						produces &= model.getInPortType(i).getPortObjectClass() != type.getPortObjectClass()
								|| model.getInPortType(i).isOptional();
					}
					return produces;
				}));
	}

	/** The part's default config: its ConfigPortObject holding ConfigPortObjectSpec.DEFAULT. */
	private static PortObject defaultConfig(final PortType type) throws ReflectiveOperationException {
		final Class<?> objectClass = type.getPortObjectClass();
		final Class<?> specClass = objectClass.getMethod("getSpec").getReturnType();
		final Object spec = specClass.getField("DEFAULT").get(null);
		return (PortObject) objectClass.getConstructor(specClass).newInstance(spec);
	}

	/** The output config's description: its saved content and, where the part has one, its description rows. */
	public static String describe(final PortObject config) {
		final StringBuilder sb = new StringBuilder(config.getClass().getSimpleName()).append(":\n");
		if (config.getSpec() instanceof AbstractSimplePortObjectSpec spec) {
			sb.append(indent(AbstractSimplePortObjectSpec.saveToContent(spec).toString()));
			try {
				final Method method = spec.getClass().getDeclaredMethod("getDescription");
				method.setAccessible(true);
				for (final Object row : (List<?>) method.invoke(spec)) {
					final Method key = row.getClass().getMethod("key");
					final Method value = row.getClass().getMethod("value");
					key.setAccessible(true);
					value.setAccessible(true);
					sb.append("\n  ").append(key.invoke(row)).append(": ").append(value.invoke(row));
				}
			} catch (NoSuchMethodException e) {
				// this part's spec has no description rows
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	public static String format(final BufferedDataTable table) {
		final DataTableSpec spec = table.getDataTableSpec();
		final StringBuilder sb = new StringBuilder("Columns: ").append(spec).append('\n');
		for (final DataRow row : table.getRows()) {
			sb.append(row.getKey()).append(": ");
			for (int i = 0; i < row.getNumCells(); i++) {
				sb.append(i > 0 ? " | " : "").append(row.getCell(i));
			}
			sb.append('\n');
		}
		return sb.append(table.size()).append(" row(s)").toString();
	}

	private static String indent(final String text) {
		return text.lines().map(l -> "  " + l).collect(Collectors.joining("\n"));
	}

	/** The HTML of the registered view of a config port object, or null when its part registers none. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static String viewHtml(final PortObject config) {
		final var views = PortViewManager.getPortViews(config.getClass()).orElse(null);
		if (views == null || views.objectViewIndices().isEmpty()) {
			return null;
		}
		final Object factory = views.descriptors().get(views.objectViewIndices().get(0)).viewFactory();
		final var view = factory instanceof PortViewFactory f ? f.createPortView(config)
				: ((PortSpecViewFactory) factory).createPortView(config.getSpec());
		return view.getPage().getContent();
	}

	/** Applies every registered migration rule to a node's settings; returns what each matching rule made. */
	public static List<MigratedNode> migrate(final Node node) throws Exception {
		@SuppressWarnings("unchecked")
		final Class<? extends NodeFactory<?>> factoryClass = (Class<? extends NodeFactory<?>>) factory(node.factoryClass())
				.getClass();
		final NodeSettings settings = new NodeSettings("model");
		// Every value goes in with addString, unlike create, which uses addParsed, so a migration
		// rule here sees each setting as a string, where settings saved by KNIME keep their types.
		node.settings().forEach(settings::addString);
		final List<MigratedNode> result = new ArrayList<>();
		for (final NodeMigrationRule rule : Plugins.instances(Plugins.MIGRATION_RULES, "class", NodeMigrationRule.class)) {
			rule.applyTo(factoryClass, settings).ifPresent(result::add);
		}
		return result;
	}

	public static Map<String, String> parse(final List<String> keyValues) {
		final Map<String, String> settings = new LinkedHashMap<>();
		for (final String keyValue : keyValues) {
			final int eq = keyValue.indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("Expected key=value, got " + keyValue);
			}
			settings.put(keyValue.substring(0, eq), keyValue.substring(eq + 1));
		}
		return settings;
	}

	/** Splits "F k=v ... -- F k=v ..." into nodes. */
	private static List<Node> chain(final List<String> args) {
		final List<Node> chain = new ArrayList<>();
		int start = 0;
		for (int i = 0; i <= args.size(); i++) {
			if (i == args.size() || args.get(i).equals("--")) {
				if (i > start) {
					final List<String> settings = args.subList(start + 1, i);
					chain.add(new Node(args.get(start), parse(settings.stream().filter(a -> !a.equals("+config")).toList()),
							settings.contains("+config")));
				}
				start = i + 1;
			}
		}
		return chain;
	}

	private static final String USAGE = """
			Usage: KnimeHost <command> ...
			  list                                  list the registered nodes
			  run F [key=value ...] [-- F ...]      run a chain of nodes (F: factory class or a unique suffix of it);
			                                        prints the result table and the output config; "+config" among
			                                        a node's settings connects its optional config port
			  dialog F [key=value ...] [--ok]       open a classic node's dialog (--ok: press OK without showing it)
			                                        and print the settings it saves; for a new-style node print its
			                                        parameters with their values and the choices its providers compute
			  view FILE F [key=value ...] [-- ...]  run a chain and write the view of its output config to FILE
			  migrate F [key=value ...]             apply the registered migration rules to a node's settings
			""";

	public static void main(final String[] args) {
		System.exit(run(args, System.out, System.err));
	}

	/** Runs one command; returns the exit code. */
	public static int run(final String[] args, final PrintStream out, final PrintStream err) {
		if (args.length == 0) {
			err.print(USAGE);
			return 2;
		}
		final List<String> rest = Arrays.asList(args).subList(1, args.length);
		try {
			switch (args[0]) {
				case "list" -> Plugins.nodeFactories().forEach(f -> out.println(nodeName(factory(f[0])) + "\t" + f[0]));
				case "run" -> {
					final ChainResult result = run(chain(rest));
					if (result.table() != null) {
						out.println(format(result.table()));
					}
					if (result.config() != null) {
						out.println(describe(result.config()));
					}
				}
				case "dialog" -> dialog(rest, out);
				case "view" -> {
					final String html = viewHtml(run(chain(rest.subList(1, rest.size()))).config());
					if (html == null) {
						err.println("This part registers no view for its config port.");
						return 1;
					}
					Files.writeString(Path.of(rest.get(0)), html);
					out.println("Wrote " + rest.get(0));
				}
				case "migrate" -> {
					final var migrated = migrate(chain(rest).get(0));
					if (migrated.isEmpty()) {
						out.println("No migration rule matches.");
					}
					migrated.forEach(m -> out.println(m.factoryClass().getName() + "\n" + indent(m.modelSettings().toString())));
				}
				default -> {
					err.print(USAGE);
					return 2;
				}
			}
			return 0;
		} catch (Exception e) {
			Throwable cause = e;
			while (cause.getMessage() == null && cause.getCause() != null) {
				cause = cause.getCause();
			}
			err.println("ERROR: " + (cause.getMessage() != null ? cause.getMessage() : cause.toString()));
			return 1;
		}
	}

	private static void dialog(final List<String> args, final PrintStream out) throws Exception {
		final boolean pressOk = args.contains("--ok");
		final List<String> rest = args.stream().filter(a -> !a.equals("--ok")).toList();
		final Node node = new Node(rest.get(0), parse(rest.subList(1, rest.size())));
		final NodeFactory<?> factory = factory(node.factoryClass());
		if (!new NodeRunner(factory, Set.of()).hasDialog()) {
			// like KNIME's generated dialog, this shows settings that do not validate yet
			final NodeSettings settings = new NodeRunner(factory, Set.of()).saveSettings();
			node.settings().forEach(settings::addParsed);
			out.print(ParametersView.describe(factory, settings));
			return;
		}
		final NodeRunner runner = create(node, false);
		final NodeDialogPane dialog = runner.createDialog();
		// The dialog gets null for every input spec, whereas KNIME hands it the specs of the
		// connected inputs, so a dialog that reads its input specs sees none here.
		NodeRunner.loadDialog(dialog, runner.saveSettings(), new PortObjectSpec[runner.getModel().getNrInPorts()]);
		if (!pressOk && GraphicsEnvironment.isHeadless()) {
			throw new IllegalStateException("No display to open the dialog on; add --ok to press OK without showing it.");
		}
		final boolean ok = pressOk || showInScreen(dialog, nodeName(factory(node.factoryClass())));
		dialog.onClose();
		if (ok) {
			final NodeSettings saved = NodeRunner.saveDialog(dialog);
			runner.loadSettings(saved);
			out.println(saved);
		} else {
			out.println("Cancelled.");
		}
	}

	/** Like KNIME's dialog window: the panel scrolls inside a window that fits the screen, so OK and Cancel stay visible. */
	private static boolean showInScreen(final NodeDialogPane dialog, final String title) {
		final JScrollPane scroll = new JScrollPane(dialog.getPanel());
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		final JOptionPane pane = new JOptionPane(scroll, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		final JDialog window = pane.createDialog(title);
		final Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		final Dimension view = scroll.getPreferredSize();
		scroll.setPreferredSize(new Dimension(
				Math.min(view.width + scroll.getVerticalScrollBar().getPreferredSize().width, screen.width - (window.getWidth() - view.width)),
				Math.min(view.height, screen.height - (window.getHeight() - view.height))));
		scroll.getParent().invalidate(); // the scroll pane is a validate root: its parents must lay out again
		window.pack();
		window.setResizable(true);
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		window.dispose();
		return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue());
	}
}
