/*
 * Provides the configuration dialog for the basic-info node: a single "Options" tab with one row
 * for picking the input file and one for choosing the result format from the node's mapper list.
 * Values pass through a private settings instance in both directions. Loading fills the widgets
 * from stored settings, and saving copies the widgets back, validates them and writes them out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getbasicinfo;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetBasicInfoNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy that only converts between the widgets and the stored settings; every load and
     * every save overwrites it.
     */
    private final GetBasicInfoNodeSettings nodeSettings = new GetBasicInfoNodeSettings();
    private FilePicker fileInput;
    private JComboBox<ResponseMapper> resultFormat;

    GetBasicInfoNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three grid columns: a right-aligned label, an empty spacer label and the input
     * widget. Only the widget gets horizontal weight, so it takes up any extra width.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        /* file-input */
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("File Input:");
            panel.add(label, c);
        }
        // The same constraints object is reused, so anchor and fill carry over to the next column
        // and only the values that differ are set again.
        c.gridx++;
        {
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
        }
        c.gridx++;
        {
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            fileInput = new FilePicker();
            panel.add(fileInput, c);
        }

        // The new row must reset gridx, weightx, fill and anchor, because the previous row left
        // them at column two, weight one and horizontal fill.
        c.gridy++;
        /* result-format */
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);
        }
        c.gridx++;
        {
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
        }
        c.gridx++;
        {
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Lists exactly the settings' MAPPERS array, so the chosen item's identifier is one
            // that getResponseMapper can resolve.
            resultFormat = new JComboBox<>(GetBasicInfoNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    /**
     * Validation runs before anything is written, so an empty file path or result format stops the
     * save with InvalidSettingsException and nothing reaches the output settings.
     */
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Settings are loaded into nodeSettings first. The widgets are then set from it, and the
        // combo box selects the mapper returned for the stored format.
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
