/*
 * Builds the Swing options tab for the Convert to Image node and moves values between its widgets
 * and one shared settings object in both directions. Each optional parameter gets a row with a
 * clickable label, an enabling checkbox and an input, and updateComponents keeps each input's
 * enabled state in step with its checkbox. loadSettingsFrom fills the settings object from stored
 * settings, copies it into the widgets, then refreshes enabled states. saveSettingsTo copies every
 * widget back into the same object, validates it, and only then writes it out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.converttoimage;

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

/**
 * Configuration dialog for the Convert to Image node.
 */
class ConvertToImageNodeDialog extends NodeDialogPane {

    // model holding the current configuration
    private final ConvertToImageNodeSettings nodeSettings = new ConvertToImageNodeSettings();

    // swing components for configuration

	private FilePicker fileInput;
	/**
	 * Each value widget below has a companion ...Enabled checkbox. Both the value and the checkbox
	 * state are saved, and updateComponents greys out the widget while its box is cleared.
	 */
	private JComboBox<String> imageFormat;
	private JCheckBox imageFormatEnabled;
	private JComboBox<String> singleOrMultiple;
	private JCheckBox singleOrMultipleEnabled;
	private JTextField pageNumbers;
	private JCheckBox pageNumbersEnabled;
	private JComboBox<String> colorType;
	private JCheckBox colorTypeEnabled;
	private JTextField dpi;
	private JCheckBox dpiEnabled;

    /**
     * Lists the available response mappers. Only the selected mapper's identifier is stored, not
     * the object.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The widget fields are assigned inside createOptionsPanel, so they stay null until this
     * constructor has run.
     */
    ConvertToImageNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays the rows out in a three-column grid: column 0 holds the right-aligned label, column 1
     * holds the checkbox or an empty placeholder, and column 2 holds the input, which takes all
     * extra width through weightx 1.0.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // The single constraints object c is reused for every row. gridy is bumped after each
        // block, and each block resets gridx, weightx, fill and anchor first.
        c.gridy = 0;
        
        { // File Input
            // These resets matter because the previous row leaves weightx at 1.0 and fill at
            // HORIZONTAL, which would otherwise stretch the label column.
            c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton label = new LabelButton("File Input:");
            panel.add(label, c);
            c.gridx++; c.anchor = GridBagConstraints.WEST;
            // The file input is always sent and has no checkbox, so an empty label holds column 1
            // and keeps the picker aligned in column 2.
            panel.add(new JLabel(""), c);
            c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
            fileInput = new FilePicker();
			panel.add(fileInput, c);
        }
        c.gridy++;
        
        { // Image Format
        	c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
        	LabelButton label = new LabelButton("Image Format:");
        	panel.add(label, c);
        	c.gridx++; c.anchor = GridBagConstraints.WEST;
        	imageFormatEnabled = new JCheckBox();
			imageFormatEnabled.addActionListener(e -> updateComponents());
        	// Clicking the label toggles the checkbox in code. setSelected fires no ActionEvent,
        	// so updateComponents has to be called here explicitly.
        	label.addActionListener(e -> {
        		imageFormatEnabled.setSelected(!imageFormatEnabled.isSelected());
				updateComponents();
        	});
        	panel.add(imageFormatEnabled, c);
        	c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
            // The choices come from the settings class, so the dialog and the stored values share
            // one list.
            imageFormat = new JComboBox<>(ConvertToImageNodeSettings.IMAGE_FORMAT_VALUES);
			panel.add(imageFormat, c);
        }
        c.gridy++;
        
        { // Single or Multiple
        	c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
        	LabelButton label = new LabelButton("Single or Multiple:");
        	panel.add(label, c);
        	c.gridx++; c.anchor = GridBagConstraints.WEST;
        	singleOrMultipleEnabled = new JCheckBox();
			singleOrMultipleEnabled.addActionListener(e -> updateComponents());
        	label.addActionListener(e -> {
        		singleOrMultipleEnabled.setSelected(!singleOrMultipleEnabled.isSelected());
				updateComponents();
        	});
        	panel.add(singleOrMultipleEnabled, c);
        	c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
            singleOrMultiple = new JComboBox<>(ConvertToImageNodeSettings.SINGLE_OR_MULTIPLE_VALUES);
			panel.add(singleOrMultiple, c);
        }
        c.gridy++;
        
        { // Page Numbers
        	c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
        	LabelButton label = new LabelButton("Page Numbers:");
        	panel.add(label, c);
        	c.gridx++; c.anchor = GridBagConstraints.WEST;
        	pageNumbersEnabled = new JCheckBox();
			pageNumbersEnabled.addActionListener(e -> updateComponents());
        	label.addActionListener(e -> {
        		pageNumbersEnabled.setSelected(!pageNumbersEnabled.isSelected());
				updateComponents();
        	});
        	panel.add(pageNumbersEnabled, c);
        	c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
            // The 30 only sets the preferred width in columns. The text is stored exactly as
            // typed, with no parsing in the dialog.
            pageNumbers = new JTextField(30);
            panel.add(pageNumbers, c);
        }
        c.gridy++;
        
        { // Color Type
        	c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
        	LabelButton label = new LabelButton("Color Type:");
        	panel.add(label, c);
        	c.gridx++; c.anchor = GridBagConstraints.WEST;
        	colorTypeEnabled = new JCheckBox();
			colorTypeEnabled.addActionListener(e -> updateComponents());
        	label.addActionListener(e -> {
        		colorTypeEnabled.setSelected(!colorTypeEnabled.isSelected());
				updateComponents();
        	});
        	panel.add(colorTypeEnabled, c);
        	c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
            colorType = new JComboBox<>(ConvertToImageNodeSettings.COLOR_TYPE_VALUES);
			panel.add(colorType, c);
        }
        c.gridy++;
        
        { // Dpi
        	c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
        	LabelButton label = new LabelButton("Dpi:");
        	panel.add(label, c);
        	c.gridx++; c.anchor = GridBagConstraints.WEST;
        	dpiEnabled = new JCheckBox();
			dpiEnabled.addActionListener(e -> updateComponents());
        	label.addActionListener(e -> {
        		dpiEnabled.setSelected(!dpiEnabled.isSelected());
				updateComponents();
        	});
        	panel.add(dpiEnabled, c);
        	c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
            // DPI is held as free text and stored as a string; the dialog does not check that it
            // is numeric.
            dpi = new JTextField(30);
			panel.add(dpi, c);
        }
        c.gridy++;

        { // Result Format
        	c.gridx = 0;
        	c.weightx = 0.0;
        	c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;
        	// This label has no checkbox wired to it, because a result format is always stored.
        	panel.add(new LabelButton("Result Format:"), c);
        	c.gridx++;
        	c.anchor = GridBagConstraints.WEST;
        	panel.add(new JLabel(""), c);
        	c.gridx++;
        	c.weightx = 1.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	resultFormat = new JComboBox<>(ConvertToImageNodeSettings.MAPPERS);
        	// The ResponseMapper renderer decides how each mapper entry is shown in the list.
        	resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        	panel.add(resultFormat, c);
        }
        c.gridy++;

        return panel;
    }
    
    /**
     * Changes only the enabled flags. Disabled widgets keep their values, and those values are
     * still saved, so re-ticking a box brings back the earlier entry.
     */
    private void updateComponents() {
    	imageFormat.setEnabled(imageFormatEnabled.isSelected());
		singleOrMultiple.setEnabled(singleOrMultipleEnabled.isSelected());
    	pageNumbers.setEnabled(pageNumbersEnabled.isSelected());
		colorType.setEnabled(colorTypeEnabled.isSelected());
    	dpi.setEnabled(dpiEnabled.isSelected());
    }
    
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    	// Every field is copied, including disabled ones, together with its enabled flag. Whether
    	// a value is actually used is decided later from that flag.
    	nodeSettings.fileInput(fileInput.getFile());
    	nodeSettings.imageFormat((String) imageFormat.getSelectedItem());
    	nodeSettings.imageFormatEnabled(imageFormatEnabled.isSelected());
    	nodeSettings.singleOrMultiple((String) singleOrMultiple.getSelectedItem());
    	nodeSettings.singleOrMultipleEnabled(singleOrMultipleEnabled.isSelected());
    	nodeSettings.pageNumbers(pageNumbers.getText());
    	nodeSettings.pageNumbersEnabled(pageNumbersEnabled.isSelected());
    	nodeSettings.colorType((String) colorType.getSelectedItem());
    	nodeSettings.colorTypeEnabled(colorTypeEnabled.isSelected());
    	nodeSettings.dpi(dpi.getText());
    	nodeSettings.dpiEnabled(dpiEnabled.isSelected());

        // Stores the identifier of the selected mapper. The mapper itself is found again through
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written. An invalid configuration throws
        // InvalidSettingsException, and the target settings stay untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }
    
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException {
        // The settings object is loaded first because every widget below reads its value from it.
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        // For a non-editable JComboBox, setSelectedItem with a value not in the list leaves the
        // previous selection unchanged.
        imageFormat.setSelectedItem(nodeSettings.imageFormat());
    	imageFormatEnabled.setSelected(nodeSettings.imageFormatEnabled());
    	singleOrMultiple.setSelectedItem(nodeSettings.singleOrMultiple());
    	singleOrMultipleEnabled.setSelected(nodeSettings.singleOrMultipleEnabled());
   		pageNumbers.setText(nodeSettings.pageNumbers());
    	pageNumbersEnabled.setSelected(nodeSettings.pageNumbersEnabled());
    	colorType.setSelectedItem(nodeSettings.colorType());
    	colorTypeEnabled.setSelected(nodeSettings.colorTypeEnabled());
   		dpi.setText(nodeSettings.dpi());
    	dpiEnabled.setSelected(nodeSettings.dpiEnabled());
        // Selects the entry in MAPPERS that equals the mapper rebuilt from the stored identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // The setSelected calls above fire no action listeners. Without this call, the inputs
        // would keep the enabled states from before loading.
        updateComponents();
    }

}
