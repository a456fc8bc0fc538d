/*
 * Builds the configuration dialog with an image URL field and a result format chooser, and moves
 * their values to and from the stored node settings. Loading fills a private settings object from
 * the store and then copies its values into the widgets. Saving goes the other way: it copies the
 * widget values in, validates them, and writes them out only if validation passes.
 */
package com.bratavan.nodes.spoonacular.operation.imageanalysisbyurl;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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
 * <code>NodeDialog</code> for the "Image Analysis By URL" Node.
 * 
 * 
 * This node dialog derives directly from {@link org.knime.core.node.NodeDialogPane} and lays out
 * its components in a single "Options" tab.
 * 
 * @see org.knime.core.node.NodeDialogPane
 */
class ImageAnalysisByURLNodeDialog extends org.knime.core.node.NodeDialogPane {

    /**
     * Working copy that only bridges the widgets and the settings store; every load and every save
     * overwrites it.
     */
    private final ImageAnalysisByURLNodeSettings nodeSettings = new ImageAnalysisByURLNodeSettings();

    private JTextField imageUrl;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    ImageAnalysisByURLNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out two rows on a three-column grid: a right-aligned label, an empty spacer label, and
     * an input that takes all extra width because only it has weightx 1. Each row resets gridx,
     * weightx, fill and anchor because the same constraints object is reused for every add.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton imageUrlLabel = new LabelButton("Image Url:");
        panel.add(imageUrlLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        imageUrl = new JTextField(30);
        panel.add(imageUrl, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the shared MAPPERS array, so the items are the same instances that
        // getResponseMapper returns.
        resultFormat = new JComboBox<ResponseMapper>(ImageAnalysisByURLNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.imageUrl(imageUrl.getText());
        // The mapper's identifier is stored rather than the mapper itself; getResponseMapper later
        // matches it back to an entry in MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty URL throws
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        imageUrl.setText(nodeSettings.imageUrl());
        // Selecting by instance works because the returned mapper is an element of the array the
        // combo box was built from.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
