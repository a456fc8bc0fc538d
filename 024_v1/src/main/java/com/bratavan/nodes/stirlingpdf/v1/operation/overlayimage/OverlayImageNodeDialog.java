/*
 * Builds one "Options" tab for editing the overlay-image request and moves values between Swing
 * widgets and a shared OverlayImageNodeSettings object. Every optional parameter gets a row made
 * of a clickable label, an enable checkbox and an input, and toggling either the checkbox or the
 * label flips the input's enabled state through updateComponents. Loading reads NodeSettings into
 * the settings object, copies its values into the widgets and then refreshes enabled states.
 * Saving copies widget values back, validates them, and only then writes them out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlayimage;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class OverlayImageNodeDialog extends NodeDialogPane {

	/**
	 * Created once in the constructor and reused by every load and save, so it carries the values
	 * between the two calls.
	 */
	private final OverlayImageNodeSettings nodeSettings;

	private FilePicker fileInput;
	private FilePicker imageFile;
	private JCheckBox imageFileEnabled;
	private JTextField x;
	private JCheckBox xEnabled;
	private JTextField y;
	private JCheckBox yEnabled;
	private JCheckBox everyPage;
	private JCheckBox everyPageEnabled;
	/**
	 * The combo's items are the ResponseMapper objects themselves, not their identifiers, so
	 * saving and loading must convert through identifier() and getResponseMapper().
	 */
	private JComboBox<ResponseMapper> resultFormat;

	OverlayImageNodeDialog() {

		nodeSettings = new OverlayImageNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final var optionsPanel = new JPanel(new GridBagLayout());
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final var constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);

		// Each row uses three columns: the label anchored east at gridx 0, the enable checkbox or
		// a placeholder at gridx 1, and the stretching input at gridx 2. Because one constraints
		// object is reused for every add, each row must reset gridx, weightx, fill and anchor
		// before adding.
		constraints.gridy = 0;

		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final var fileInputLabel = new LabelButton("File Input:");
		optionsPanel.add(fileInputLabel, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		// File Input has no enable checkbox, so an empty label fills column 1 and keeps the picker
		// aligned with the other inputs.
		optionsPanel.add(new JLabel(""), constraints);

		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		optionsPanel.add(fileInput, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final var imageFileLabel = new LabelButton("Image File:");
		optionsPanel.add(imageFileLabel, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		imageFileEnabled = new JCheckBox();
		imageFileEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox by hand; setSelected fires no ActionEvent, so
		// updateComponents has to be called explicitly here.
		imageFileLabel.addActionListener(e -> {
			imageFileEnabled.setSelected(!imageFileEnabled.isSelected());
			updateComponents();
		});
		optionsPanel.add(imageFileEnabled, constraints);

		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		imageFile = new FilePicker();
		optionsPanel.add(imageFile, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final var xLabel = new LabelButton("X:");
		optionsPanel.add(xLabel, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		xEnabled = new JCheckBox();
		xEnabled.addActionListener(e -> updateComponents());
		xLabel.addActionListener(e -> {
			xEnabled.setSelected(!xEnabled.isSelected());
			updateComponents();
		});
		optionsPanel.add(xEnabled, constraints);

		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		x = new JTextField(30);
		optionsPanel.add(x, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final var yLabel = new LabelButton("Y:");
		optionsPanel.add(yLabel, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		yEnabled = new JCheckBox();
		yEnabled.addActionListener(e -> updateComponents());
		yLabel.addActionListener(e -> {
			yEnabled.setSelected(!yEnabled.isSelected());
			updateComponents();
		});
		optionsPanel.add(yEnabled, constraints);

		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		y = new JTextField(30);
		optionsPanel.add(y, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final var everyPageLabel = new LabelButton("Every Page:");
		optionsPanel.add(everyPageLabel, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		everyPageEnabled = new JCheckBox();
		everyPageEnabled.addActionListener(e -> updateComponents());
		everyPageLabel.addActionListener(e -> {
			everyPageEnabled.setSelected(!everyPageEnabled.isSelected());
			updateComponents();
		});
		optionsPanel.add(everyPageEnabled, constraints);

		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The checkbox captioned "true" holds the everyPage value itself. It is separate from
		// everyPageEnabled, which only controls whether this value is editable.
		everyPage = new JCheckBox("true");
		optionsPanel.add(everyPage, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		optionsPanel.add(new LabelButton("Result Format:"), constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		optionsPanel.add(new JLabel(""), constraints);

		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The choices come from OverlayImageNodeSettings.MAPPERS and are drawn by
		// ResponseMapper.ListCellRenderer.
		resultFormat = new JComboBox<>(OverlayImageNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		optionsPanel.add(resultFormat, constraints);

		// No component follows, so this last row increment has no effect on the layout.
		constraints.gridy++;

		return optionsPanel;
	}

	/**
	 * Only enabled state changes here; text and selections stay as they are, so a disabled input
	 * still keeps and saves its value.
	 */
	private void updateComponents() {
		imageFile.setEnabled(imageFileEnabled.isSelected());
		x.setEnabled(xEnabled.isSelected());
		y.setEnabled(yEnabled.isSelected());
		everyPage.setEnabled(everyPageEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Every widget value is copied, including those of disabled inputs. validateSettings runs
		// before anything is written, so an InvalidSettingsException stops the dialog from saving.
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.imageFile(imageFile.getFile());
		nodeSettings.imageFileEnabled(imageFileEnabled.isSelected());
		nodeSettings.x(x.getText());
		nodeSettings.xEnabled(xEnabled.isSelected());
		nodeSettings.y(y.getText());
		nodeSettings.yEnabled(yEnabled.isSelected());
		nodeSettings.everyPage(everyPage.isSelected());
		nodeSettings.everyPageEnabled(everyPageEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {

		// The settings object is filled first and the widgets copy from it afterwards.
		// updateComponents runs last because setSelected on the checkboxes does not trigger their
		// listeners.
		nodeSettings.loadSettingsFrom(settings);

		fileInput.setFile(nodeSettings.fileInput());
		imageFile.setFile(nodeSettings.imageFile());
		imageFileEnabled.setSelected(nodeSettings.imageFileEnabled());
		x.setText(nodeSettings.x());
		xEnabled.setSelected(nodeSettings.xEnabled());
		y.setText(nodeSettings.y());
		yEnabled.setSelected(nodeSettings.yEnabled());
		everyPage.setSelected(nodeSettings.everyPage());
		everyPageEnabled.setSelected(nodeSettings.everyPageEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
